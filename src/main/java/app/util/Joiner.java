// A StringBuilder outline R8 moved into a library-looking class; written from its callers.
package app.util;

public final class Joiner {
    private Joiner() {
    }

    /** Appends the last two parts and returns the text. */
    public static String build(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }
}
