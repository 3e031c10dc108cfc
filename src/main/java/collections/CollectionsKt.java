// Renamed kotlin.collections.CollectionsKt (joinToString$default), as the first commit calls it; hands on to e0.m_2.T.
package collections;

import kotlin.jvm.functions.Function1;

public final class CollectionsKt {
    private CollectionsKt() {
    }

    /** joinToString$default(iterable, separator, prefix, postfix, transform, mask): limit and truncated always defaulted. */
    public static <T> String joinToString(Iterable<? extends T> iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return e0.m_2.T(iterable, separator, prefix, postfix, transform, mask);
    }
}
