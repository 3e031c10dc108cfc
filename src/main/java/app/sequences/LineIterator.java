// Renamed iterator of a kotlin.sequences.Sequence, as the first commit constructs it from the sequence.
package app.sequences;

import kotlin.sequences.Sequence;

public class LineIterator<T> extends w0.g_2<T> {
    public LineIterator(Sequence<? extends T> sequence) {
        super(sequence);
    }
}
