// R8's enum-unboxing helper, as the first commit calls it: an unboxed enum value is its ordinal plus one.
package app.core;

public final class EnumIndex {
    private EnumIndex() {
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
