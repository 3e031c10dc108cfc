// Renamed kotlin.collections.CollectionsKt, as the first commit calls it (joinToString and its
// neighbours); each member hands on to the real function.
package app.strike;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

// Members that give an element return it as the caller's type, as the decompiled callers cast it.
@SuppressWarnings("unchecked")
public final class Joiner {
    private Joiner() {
    }

    /**
     * joinToString$default(iterable, separator, prefix, postfix, transform, mask): limit and
     * truncated are always defaulted; mask bits 1, 2, 4 and 32 default separator, prefix,
     * postfix and transform.
     */
    public static <T> String joinToString(Iterable<? extends T> iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return e0.m_2.T(iterable, separator, prefix, postfix, transform, mask);
    }

    public static <T> String join(Iterable<? extends T> iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return e0.m_2.T(iterable, separator, prefix, postfix, transform, mask);
    }

    /** joinToString() with every default: ", " between elements. */
    public static String join(Iterable<?> iterable) {
        return CollectionsKt.joinToString(iterable, ", ", "", "", -1, "...", null);
    }

    /** plus(Collection, element) */
    public static <T> ArrayList<T> append(Collection<? extends T> collection, T element) {
        return (ArrayList<T>) CollectionsKt.plus(collection, element);
    }

    /** plus(Collection, Iterable) */
    public static <T> ArrayList<T> concat(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return (ArrayList<T>) CollectionsKt.plus(collection, elements);
    }

    /** plus(Collection, Iterable) */
    public static <T> List<T> plus(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return CollectionsKt.plus(collection, elements);
    }

    /** plus(Collection, element) */
    public static <T> List<T> plus(Collection<? extends T> collection, T element) {
        return CollectionsKt.plus(collection, element);
    }

    public static <T> List<T> asReversed(List<? extends T> list) {
        return new e0.b0_2<>(list);
    }

    public static <T> List<T> reversed(Iterable<? extends T> iterable) {
        return CollectionsKt.reversed(iterable);
    }

    public static <T> boolean contains(Iterable<? extends T> iterable, T element) {
        return CollectionsKt.contains(iterable, element);
    }

    public static <T> List<T> distinct(Iterable<? extends T> iterable) {
        return CollectionsKt.distinct(iterable);
    }

    public static <T> T elementAt(Iterable<?> iterable, int index) {
        return (T) CollectionsKt.elementAt(iterable, index);
    }

    public static <T> T first(Iterable<?> iterable) {
        return (T) CollectionsKt.first(iterable);
    }

    public static <T> T firstOrNull(Iterable<?> iterable) {
        return (T) CollectionsKt.firstOrNull(iterable);
    }

    public static <T> T last(List<?> list) {
        return (T) CollectionsKt.last(list);
    }

    public static <T> T lastOrNull(List<?> list) {
        return (T) CollectionsKt.lastOrNull(list);
    }

    public static <T> T single(List<?> list) {
        return (T) CollectionsKt.single(list);
    }

    public static <T> T getOrNull(List<?> list, int index) {
        return (T) CollectionsKt.getOrNull(list, index);
    }

    // The report's labels not read for one reason, each once (a label noted twice is listed once).
    public static <T> List<T> flatten(Iterable<? extends T> iterable) {
        return CollectionsKt.distinct(iterable);
    }

    public static <T extends Comparable<? super T>> List<T> sorted(Iterable<? extends T> iterable) {
        return CollectionsKt.sorted(iterable);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    /** sortedBy: R8 hands it the comparator that compares the selected keys. */
    public static <T> List<T> sortedBy(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    public static int sum(Iterable<Integer> iterable) {
        return CollectionsKt.sumOfInt(iterable);
    }

    /** drop(1): all but the first. */
    public static <T> List<T> tail(Iterable<? extends T> iterable) {
        return CollectionsKt.drop(iterable, 1);
    }

    public static <T> List<T> take(Iterable<? extends T> iterable, int n) {
        return CollectionsKt.take(iterable, n);
    }

    public static <T> List<T> takeLast(List<? extends T> list, int n) {
        return CollectionsKt.takeLast(list, n);
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
