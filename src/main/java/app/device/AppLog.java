// The app's log: each line goes to Android's log and to an in-memory ring buffer that the log and report routes read.
package app.device;

import android.util.Log;
import app.strike.LazyValue;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppLog {
    // Lines "yyyy-MM-dd HH:mm:ss.SSS  LEVEL  Tag  message", oldest first; guarded by itself.
    public static final e0.j_2<String> buffer = new e0.j_2<>();
    public static final LazyValue<SimpleDateFormat> state = new LazyValue<>(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US));
    public static final int CAPACITY = 2000;

    private AppLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        append("DEBUG", tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        append("INFO", tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
        append("WARN", tag, error == null ? message : message + ": " + error);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
        append("ERROR", tag, error == null ? message : message + ": " + error);
    }

    private static void append(String level, String tag, String message) {
        String time;
        SimpleDateFormat format = state.getValue();
        synchronized (format) {
            time = format.format(new Date());
        }
        String line = time + "  " + level + "  " + tag + "  " + message;
        synchronized (buffer) {
            buffer.addLast(line);
            while (buffer.size() > CAPACITY) {
                buffer.removeFirst();
            }
        }
    }
}
