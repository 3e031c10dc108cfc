// String-concatenation and report-row outlines R8 moved into a library-looking class; written from their callers.
package app.format;

import java.util.List;
import app.lang.Pair;

public final class Strings {
    private Strings() {
    }

    public static void addRow(String label, Object value, List rows) {
        rows.add(new Pair(label, value));
    }

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    /** The index-range message: "fromIndex: " + from + " > toIndex: " + to. */
    public static String concatRange(String fromLabel, int from, int to, String toLabel) {
        return fromLabel + from + toLabel + to;
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder concatToBuilder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    /** A log line: the time in milliseconds, the level and tag, then the message. */
    public static String logLine(long time, String text, Object message) {
        return time + text + message;
    }

    /** prefix + n + suffix. */
    public static String surround(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    public static String wrap(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** a + b, outlined with the not-null check of the result under the given name. */
    public static String wrapLabeled(Object a, Object b, String name) {
        return String.valueOf(a) + b;
    }
}
