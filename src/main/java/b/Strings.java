// A string-concatenation outline R8 moved into a library-looking class; written from its callers.
package b;

public final class Strings {
    private Strings() {
    }

    /** prefix + n + suffix. */
    public static String concat(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
