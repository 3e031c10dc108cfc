// A string-concatenation outline R8 moved into a library-looking class; written from its callers.
package b;

public final class a_2 {
    private a_2() {
    }

    /** first + second. */
    public static String y(String first, String second) {
        return first + second;
    }
}
