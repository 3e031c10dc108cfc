// A string-concatenation outline R8 moved into a library-looking class; written from its caller.
package format;

public final class Joiner {
    private Joiner() {
    }

    public static String join(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }
}
