// StringBuilder outlines R8 moved into a library-looking class; written from their callers.
package app.format;

public final class Joiner {
    private Joiner() {
    }

    /** Appends the last two parts and returns the text. */
    public static String finish(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    /** Appends the last two parts and returns the text. */
    public static String join(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }
}
