// Small outlines R8 moved into a library-looking class (a close call and a log line); written from their callers.
package util;

import java.io.Closeable;
import java.io.IOException;

public final class Support {
    private Support() {
    }

    public static void close(Closeable closeable) throws IOException {
        closeable.close();
    }

    /** A log line: the time in milliseconds, then the level, tag and message. */
    public static String timestamped(long time, String text) {
        return time + text;
    }
}
