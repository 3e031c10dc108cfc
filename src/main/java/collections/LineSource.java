// Renamed kotlin.io.LinesSequence (package-private there), as the first commit constructs it: the lines of a
// BufferedReader (callers hold it as a Closeable), read as the sequence is walked; hands on to
// TextStreamsKt.lineSequence. The int is R8's class id.
package collections;

import java.io.BufferedReader;
import java.util.Iterator;

import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

public final class LineSource implements Sequence<String> {
    private final Sequence<String> lines;

    public LineSource(int kind, Object reader) {
        this.lines = TextStreamsKt.lineSequence((BufferedReader) reader);
    }

    @Override
    public Iterator<String> iterator() {
        return lines.iterator();
    }
}
