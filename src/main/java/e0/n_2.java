// Minified name for kotlin.collections.CollectionsKt (__CollectionsKt), as the first commit calls it;
// each member hands on to the real function.
package e0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class n_2 {
    private n_2() {
    }

    /** throwCountOverflow */
    public static void A() {
        CollectionsKt.throwCountOverflow();
    }

    /** throwIndexOverflow */
    public static void B() {
        CollectionsKt.throwIndexOverflow();
    }

    /** arrayListOf(vararg) */
    @SafeVarargs
    public static <T> ArrayList<T> t(T... elements) {
        return CollectionsKt.arrayListOf(elements);
    }

    /** indices */
    public static u0.c_2 u(Collection<?> collection) {
        return new u0.c_2(0, collection.size() - 1, 1);
    }

    /** listOf(vararg); a raw list, as callers cast it to their own element types. */
    public static List w(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    /** listOfNotNull(vararg) */
    @SafeVarargs
    public static <T> ArrayList<T> x(T... elements) {
        return ArraysKt.filterNotNullTo(elements, new ArrayList<T>());
    }

    /** mutableListOf(vararg) */
    @SafeVarargs
    public static <T> ArrayList<T> y(T... elements) {
        return (ArrayList<T>) CollectionsKt.mutableListOf(elements);
    }
}
