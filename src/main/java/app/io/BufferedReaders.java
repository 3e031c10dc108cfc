// Renamed kotlin.io.CloseableKt.closeFinally (use { }), as the first commit calls it.
package app.io;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class BufferedReaders {
    private BufferedReaders() {
    }

    public static void closeSafely(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
