// Another name the first commit gives the app log: the type of AppLog.buffer (SampleDeque and e0.j_2 are it), and
// AppLog itself where HomeScreen calls Logger.error.
package app.strike;

import java.util.List;

public interface Logger<E> extends List<E> {
    static void error(String tag, String message, Throwable error) {
        app.device.AppLog.error(tag, message, error);
    }
}
