// String-concatenation outlines R8 moved into a library-looking class; written from their callers.
package app.concat;

public final class Joins {
    private Joins() {
    }

    public static String join(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String joinOrNull(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String joinPath(Object a, Object b) {
        return String.valueOf(a) + b;
    }
}
