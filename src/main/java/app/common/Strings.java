// String-concatenation and log-line outlines R8 moved into a library-looking class; written from their callers.
package app.common;

public final class Strings {
    private Strings() {
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** A log line: the time in milliseconds, then the level, tag and message. */
    public static String concatNumber(long time, String text) {
        return time + text;
    }
}
