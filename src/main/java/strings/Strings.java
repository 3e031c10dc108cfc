// String-concatenation and log-line outlines R8 moved into a library-looking class; written from their callers.
package strings;

public final class Strings {
    private Strings() {
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder builderOf(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** prefix + n. */
    public static String withCount(String prefix, int n) {
        return prefix + n;
    }

    // Log lines: the time in milliseconds, then the level, tag and message.

    public static String withTime(long time, String text) {
        return time + text;
    }

    public static String withTimeAnd(long time, String text, Object message) {
        return time + text + message;
    }

    public static String withTimestamp(long time, String text) {
        return time + text;
    }
}
