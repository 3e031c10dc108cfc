// The app's log: each line goes to Android's log and to an in-memory ring buffer of LogRecords that the log and
// report routes read.
package app.device;

import android.util.Log;

public final class AppLog {
    // Oldest first; guarded by itself.
    public static final e0.j_2<LogRecord> buffer = new e0.j_2<>();
    public static final int CAPACITY = 2000;

    private AppLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        append("debug", tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        append("info", tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
        append("warn", tag, error == null ? message : message + ": " + error);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
        append("error", tag, error == null ? message : message + ": " + error);
    }

    // A line that is a warning when warn is set, else for information.
    public static void logTagged(String tag, String message, boolean warn) {
        if (warn) {
            warn(tag, message, null);
        } else {
            info(tag, message);
        }
    }

    private static void append(String level, String tag, String message) {
        LogRecord record = new LogRecord(System.currentTimeMillis(), level, tag, message);
        synchronized (buffer) {
            buffer.addLast(record);
            while (buffer.size() > CAPACITY) {
                buffer.removeFirst();
            }
        }
    }
}
