// Renamed kotlin.sequences.Sequence, as the first commit calls the result of Regex.findAll; hands iteration on to the sequence it holds.
package app.sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public class LineSequence<T> implements w0.l_2<T> {
    public final Sequence<T> sequence;

    @SuppressWarnings("unchecked")
    public LineSequence(Sequence<? extends T> sequence) {
        this.sequence = (Sequence<T>) sequence;
    }

    @Override
    public Iterator<T> iterator() {
        return sequence.iterator();
    }
}
