// Renamed kotlin.collections.CollectionsKt (contains on an Iterable), as the first commit calls it; it hands on to the real function.
package app.collections;

import kotlin.collections.CollectionsKt;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> boolean contains(Iterable<? extends T> iterable, T element) {
        return CollectionsKt.contains(iterable, element);
    }
}
