// String-concatenation outlines R8 moved into a library-looking class; written from their callers.
package outline;

public final class Strings {
    private Strings() {
    }

    /** prefix + n + suffix. */
    public static String e(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    public static String m(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** Appends the four parts in order. */
    public static void x(StringBuilder sb, Object a, Object b, Object c, Object d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static String y(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String z(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }
}
