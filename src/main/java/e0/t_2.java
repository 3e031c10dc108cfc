// Minified name for kotlin.collections.CollectionsKt (__MutableCollectionsKt), as the first commit calls it.
package e0;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class t_2 {
    private t_2() {
    }

    /** addAll(MutableCollection, Iterable) */
    @SuppressWarnings("unchecked")
    public static boolean E(Collection<?> collection, Iterable<?> elements) {
        return CollectionsKt.addAll((Collection<Object>) collection, elements);
    }

    /** removeAll(MutableList, predicate) */
    public static <T> boolean F(List<T> list, Function1<? super T, Boolean> predicate) {
        return CollectionsKt.removeAll(list, predicate);
    }
}
