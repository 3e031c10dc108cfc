// String-concatenation, builder and report-row outlines R8 moved into a library-looking class; written from their callers.
package format;

import app.lang.Pair;
import java.util.List;

public final class Strings {
    private Strings() {
    }

    /** Adds one (label, value) row, read back as app.lang.Pair. */
    public static void addPair(String label, Object value, List rows) {
        rows.add(new Pair(label, value));
    }

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String joinThree(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder startBuilder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String wrap(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }
}
