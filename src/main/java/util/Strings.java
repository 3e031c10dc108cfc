// String-concatenation, report-row, thread and hashCode outlines R8 moved into a library-looking class;
// written from their callers.
package util;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import d0.b_2;

public final class Strings {
    private Strings() {
    }

    public static void addRow(String label, Object value, List rows) {
        rows.add(new b_2(label, value));
    }

    public static List singleRow(String label, Object value) {
        return Collections.singletonList(new b_2(label, value));
    }

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String concatFour(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String concatNumber(long n, String suffix) {
        return n + suffix;
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder concatToBuilder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String enclose(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String join(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** A log line: the time in milliseconds, the level and tag, then the message. */
    public static String prefixTime(long time, String text, Object message) {
        return time + text + message;
    }

    public static String withPrefix(String prefix, Object value) {
        return prefix + value;
    }

    public static String withSuffix(int n, String suffix) {
        return n + suffix;
    }

    /** prefix + n + suffix. */
    public static String wrapCount(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** A named thread, as okhttp's thread factory makes them. */
    public static Thread namedThread(Runnable runnable, String name, boolean daemon) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }

    // hashCode outlines of data classes: (hash + the value's hash) * multiplier.

    public static int addLongHash(long value, int hash, int multiplier) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int hashCombine(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }
}
