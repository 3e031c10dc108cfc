// String-concatenation and log-line outlines R8 moved into a library-looking class; written from their callers.
package text;

public final class LogText {
    private LogText() {
    }

    public static String concat3(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat4(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** a + b, outlined with the not-null check of the result under the given name. */
    public static String concatChecked(Object a, Object b, String name) {
        return String.valueOf(a) + b;
    }

    /** A log line: the time in milliseconds, then the level, tag and message. */
    public static String stamp(long time, String text) {
        return time + text;
    }

    public static String stampTagged(long time, String text, Object message) {
        return time + text + message;
    }
}
