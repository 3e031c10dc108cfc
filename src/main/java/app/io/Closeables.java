// Renamed kotlin.jdk7.AutoCloseableKt.closeFinally (use { } on an AutoCloseable), as the first commit calls it.
package app.io;

import kotlin.jdk7.AutoCloseableKt;

public final class Closeables {
    private Closeables() {
    }

    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        AutoCloseableKt.closeFinally(closeable, cause);
    }
}
