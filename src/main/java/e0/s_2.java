// Minified name for kotlin.collections.CollectionsKt (__MutableCollectionsJVMKt), as the first commit calls it.
package e0;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class s_2 {
    private s_2() {
    }

    /** sortWith */
    public static <T> void D(List<T> list, Comparator<? super T> comparator) {
        CollectionsKt.sortWith(list, comparator);
    }
}
