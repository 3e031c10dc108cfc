// Renamed kotlin.collections.ArraysKt (contains on a CharArray), as the first commit calls it; hands on to the real function.
package app.support;

import kotlin.collections.ArraysKt;

public final class CharArrays {
    private CharArrays() {
    }

    public static boolean contains(char[] array, char element) {
        return ArraysKt.contains(array, element);
    }
}
