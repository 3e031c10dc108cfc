// A StringBuilder outline R8 moved into a library-looking class; written from its caller.
package strings;

public final class BuilderTail {
    private BuilderTail() {
    }

    /** Appends the last two parts and returns the text. */
    public static String finish(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }
}
