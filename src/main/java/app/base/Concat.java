// A string-concatenation outline R8 moved into a library-looking class; written from its caller.
package app.base;

public final class Concat {
    private Concat() {
    }

    public static String joinParts(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }
}
