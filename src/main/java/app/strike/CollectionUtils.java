// Renamed kotlin.collections.CollectionsKt (collectionSizeOrDefault and a few more), as the first
// commit calls it. Every size name is collectionSizeOrDefault(iterable, 10), an ArrayList capacity.
package app.strike;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }

    public static int collectionSize(Iterable<?> iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int sizeOrDefault(Iterable<?> iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int sizeOf(Iterable<?> iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int capacityFor(Iterable<?> iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int copy(Iterable<?> iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int copyToList(Iterable<?> iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int toList(Iterable<?> iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static <T> boolean contains(Iterable<? extends T> iterable, T element) {
        return CollectionsKt.contains(iterable, element);
    }

    @SafeVarargs
    public static <T> ArrayList<T> listOfNotNull(T... elements) {
        return ArraysKt.filterNotNullTo(elements, new ArrayList<T>());
    }

    public static void throwCountOverflow() {
        CollectionsKt.throwCountOverflow();
    }
}
