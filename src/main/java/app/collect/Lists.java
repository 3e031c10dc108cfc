// Renamed kotlin.collections.CollectionsKt.listOf(element), as the first commit calls it.
package app.collect;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Lists {
    private Lists() {
    }

    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }
}
