// Second name for e0.l_2 (the merged asSequence / asIterable wrapper of kotlin.collections), as the first
// commit constructs it: (kind, source) iterates an Iterable or a Sequence as both.
package collections;

public final class IntRangeSequence<T> extends e0.l_2<T> {
    public IntRangeSequence(int kind, Object source) {
        super(kind, source);
    }
}
