// String-concatenation outlines R8 moved into a library-looking class; written from their callers.
package app.util;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat3(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat4(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** The index message: "index: " + index + ", size: " + size. */
    public static String concatInts(String indexLabel, int index, int size, String sizeLabel) {
        return indexLabel + index + sizeLabel + size;
    }
}
