// String-concatenation and report-row outlines R8 moved into a library-looking class; written from their callers.
package app.base;

import app.lang.Pair;
import java.util.Collections;
import java.util.List;

public final class ReportHelpers {
    private ReportHelpers() {
    }

    /** Adds one (label, value) row, read back as app.lang.Pair. */
    public static void addRow(String label, Object value, List rows) {
        rows.add(new Pair(label, value));
    }

    public static String concat3(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat4(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** One (label, value) row as a list. */
    public static List singleRowList(String label, Object value) {
        return Collections.singletonList(new Pair(label, value));
    }

    /** prefix + n + suffix. */
    public static String wrapNumber(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
