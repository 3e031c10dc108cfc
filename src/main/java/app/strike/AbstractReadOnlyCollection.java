// Renamed kotlin.collections.AbstractCollection, as the first commit's ReadOnlyList extends it; it is the real class.
package app.strike;

public abstract class AbstractReadOnlyCollection<E> extends kotlin.collections.AbstractCollection<E> {
    protected AbstractReadOnlyCollection() {
    }
}
