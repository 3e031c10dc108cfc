// Renamed kotlin.sequences.Sequence, as the first commit calls the result of Regex.findAll; hands iteration on to the sequence it holds.
// The (sequence, predicate, mask) form is FilteringSequence with sendWhen defaulted (mask 2) to true.
package app.sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public class LineSequence<T> implements w0.l_2<T> {
    public final Sequence<T> sequence;

    @SuppressWarnings("unchecked")
    public LineSequence(Sequence<? extends T> sequence) {
        this.sequence = (Sequence<T>) sequence;
    }

    public LineSequence(Sequence<? extends T> sequence, Function1<? super T, Boolean> predicate, int mask) {
        this(SequencesKt.filter(sequence, predicate));
    }

    @Override
    public Iterator<T> iterator() {
        return sequence.iterator();
    }
}
