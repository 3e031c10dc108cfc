// Minified name for okio.BufferedSink, as the first commit's request bodies write to it; hands
// write on to the real sink. Kotlin declares no IOException, so it passes as UncheckedIOException.
package m1;

import java.io.IOException;
import java.io.UncheckedIOException;

import okio.BufferedSink;

public final class r_2 {
    public final BufferedSink sink;

    public r_2(BufferedSink sink) {
        this.sink = sink;
    }

    public r_2 write(byte[] source) {
        try {
            sink.write(source);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
