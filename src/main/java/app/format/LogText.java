// A log-line outline R8 moved into a library-looking class; written from its callers.
package app.format;

public final class LogText {
    private LogText() {
    }

    /** A log line: the time in milliseconds, the level and tag, then the message. */
    public static String format(long time, String text, Object message) {
        return time + text + message;
    }
}
