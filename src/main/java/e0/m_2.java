// Minified name for kotlin.collections.CollectionsKt (___CollectionsKt), as the first commit calls it;
// each member hands on to the real function (the letters follow the original names in order).
package e0;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

// Members that give an element return it as the caller's type, as the decompiled callers cast it.
@SuppressWarnings("unchecked")
public final class m_2 {
    private m_2() {
    }

    /** asReversed: a read-only reversed view. */
    public static <T> c0_2<T> I(List<? extends T> list) {
        return new b0_2<>(list);
    }

    /** chunked(list, 100): notification batches hold at most 100 events. */
    public static <T> List<List<T>> J(Iterable<? extends T> iterable) {
        return CollectionsKt.chunked(iterable, 100);
    }

    /** contains */
    public static <T> boolean K(Iterable<? extends T> iterable, T element) {
        return CollectionsKt.contains(iterable, element);
    }

    /** distinct */
    public static <T> List<T> L(Iterable<? extends T> iterable) {
        return CollectionsKt.distinct(iterable);
    }

    /** drop(1) */
    public static <T> List<T> M(Iterable<? extends T> iterable) {
        return CollectionsKt.drop(iterable, 1);
    }

    /** first(Iterable) */
    public static <T> T N(Iterable<?> iterable) {
        return (T) CollectionsKt.first(iterable);
    }

    /** first(List) */
    public static <T> T O(List<?> list) {
        return (T) CollectionsKt.first(list);
    }

    /** firstOrNull(List) */
    public static <T> T P(List<?> list) {
        return (T) CollectionsKt.firstOrNull(list);
    }

    /** getOrNull */
    public static <T> T Q(List<?> list, int index) {
        return (T) CollectionsKt.getOrNull(list, index);
    }

    /**
     * joinToString$default(iterable, separator, prefix, postfix, transform, mask): limit and
     * truncated are always defaulted; mask bits 1, 2, 4 and 32 default separator, prefix,
     * postfix and transform.
     */
    public static <T> String T(Iterable<? extends T> iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return CollectionsKt.joinToString(iterable,
                (mask & 1) != 0 || separator == null ? ", " : separator,
                (mask & 2) != 0 || prefix == null ? "" : prefix,
                (mask & 4) != 0 || postfix == null ? "" : postfix,
                -1, "...",
                (mask & 32) != 0 ? null : transform);
    }

    /** last(List) */
    public static <T> T U(List<?> list) {
        return (T) CollectionsKt.last(list);
    }

    /** lastOrNull(List) */
    public static <T> T V(List<?> list) {
        return (T) CollectionsKt.lastOrNull(list);
    }

    /** maxOrNull */
    public static <T extends Comparable<? super T>> T W(Iterable<? extends T> iterable) {
        return extreme(iterable, 1);
    }

    /** max (maxOrThrow) */
    public static <T extends Comparable<? super T>> T X(Iterable<? extends T> iterable) {
        T max = extreme(iterable, 1);
        if (max == null) {
            throw new java.util.NoSuchElementException();
        }
        return max;
    }

    /** minOrNull */
    public static <T extends Comparable<? super T>> T Y(Iterable<? extends T> iterable) {
        return extreme(iterable, -1);
    }

    /** minOrNull, of doubles */
    public static Double Z(Iterable<Double> iterable) {
        Iterator<Double> iterator = iterable.iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        double min = iterator.next();
        while (iterator.hasNext()) {
            min = Math.min(min, iterator.next());
        }
        return min;
    }

    // The Kotlin overloads for Double, Float and Comparable share one erasure, so Java cannot
    // pick the Comparable one; this is the same loop.
    private static <T extends Comparable<? super T>> T extreme(Iterable<? extends T> iterable, int sign) {
        Iterator<? extends T> iterator = iterable.iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        T best = iterator.next();
        while (iterator.hasNext()) {
            T next = iterator.next();
            if (Integer.signum(best.compareTo(next)) == -sign) {
                best = next;
            }
        }
        return best;
    }

    /** plus(Collection, Iterable) */
    public static <T> java.util.ArrayList<T> a0(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return (java.util.ArrayList<T>) CollectionsKt.plus(collection, elements);
    }

    /** plus(Collection, element) */
    public static <T> java.util.ArrayList<T> b0(Collection<? extends T> collection, T element) {
        return (java.util.ArrayList<T>) CollectionsKt.plus(collection, element);
    }

    /** single(List) */
    public static <T> T c0(List<?> list) {
        return (T) CollectionsKt.single(list);
    }

    /** sorted */
    public static <T extends Comparable<? super T>> List<T> e0(Iterable<? extends T> iterable) {
        return CollectionsKt.sorted(iterable);
    }

    /** sortedWith */
    public static <T> List<T> f0(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    /** sum of ints */
    public static int g0(Iterable<Integer> iterable) {
        return CollectionsKt.sumOfInt(iterable);
    }

    /** take */
    public static <T> List<T> h0(Iterable<? extends T> iterable, int n) {
        return CollectionsKt.take(iterable, n);
    }

    /** takeLast */
    public static <T> List<T> i0(List<? extends T> list, int n) {
        return CollectionsKt.takeLast(list, n);
    }

    /** toCollection */
    public static <T, C extends Collection<? super T>> C j0(Iterable<? extends T> iterable, C destination) {
        return CollectionsKt.toCollection(iterable, destination);
    }

    /** toList */
    public static <T> List<T> k0(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    /** toSet */
    public static <T> Set<T> m0(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
