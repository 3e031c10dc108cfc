// String-concatenation and report-row outlines R8 moved into a library-looking class; written from their callers.
package util;

import java.util.Collections;
import java.util.List;
import app.lang.Pair;

public final class Formats {
    private Formats() {
    }

    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder startBuilder(Object... parts) {
        return appendAll(new StringBuilder(), parts);
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String concatParts(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** One (label, value) row. */
    public static List pairList(String label, Object value) {
        return Collections.singletonList(new Pair(label, value));
    }

    /** prefix + n + suffix. */
    public static String wrapNumber(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
