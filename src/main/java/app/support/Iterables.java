// Renamed kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10), as the first commit calls it: an ArrayList capacity.
package app.support;

import kotlin.collections.CollectionsKt;

public final class Iterables {
    private Iterables() {
    }

    public static int sizeOrDefault(Iterable<?> iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
