// Minified name for the iterator of kotlin.sequences.FilteringSequence and FlatteningSequence (merged
// by R8), as the first commit constructs it from the sequence.
package w0;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public class g_2<T> implements Iterator<T> {
    private final Iterator<? extends T> iterator;

    public g_2(Sequence<? extends T> sequence) {
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator.next();
    }
}
