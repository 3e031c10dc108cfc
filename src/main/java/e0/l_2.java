// Minified name for the merged "asSequence" / "asIterable" wrapper classes of kotlin.collections, as the
// first commit constructs them: (kind, source) iterates an Iterable or a Sequence as both.
package e0;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public class l_2<T> implements w0.l_2<T>, Iterable<T> {
    public final int kind;
    public final Object source;

    public l_2(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        if (source instanceof Sequence) {
            return ((Sequence<T>) source).iterator();
        }
        return ((Iterable<T>) source).iterator();
    }
}
