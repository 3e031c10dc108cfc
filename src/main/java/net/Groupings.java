// Renamed kotlin.collections.GroupingKt.eachCount, as the first commit calls it: the count of each key, in first-seen order.
package net;

import java.util.LinkedHashMap;

import kotlin.collections.Grouping;
import kotlin.collections.GroupingKt;

public final class Groupings {
    private Groupings() {
    }

    public static <T, K> LinkedHashMap<K, Integer> build(Grouping<T, ? extends K> grouping) {
        return GroupingKt.eachCountTo(grouping, new LinkedHashMap<K, Integer>());
    }
}
