// Minified name for kotlin.collections.ArraysKt, as the first commit calls it; each member hands on
// to the real function (the letters follow the original names in order).
package e0;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class k_2 {
    private k_2() {
    }

    /** firstOrNull */
    public static <T> T A(T[] array) {
        return ArraysKt.firstOrNull(array);
    }

    /** joinToString(separator) of an IntArray */
    public static String D(int[] array, CharSequence separator) {
        return ArraysKt.joinToString(array, separator, "", "", -1, "...", null);
    }

    /** joinToString$default(array, separator, transform, mask): prefix, postfix, limit and truncated defaulted. */
    public static <T> String E(T[] array, CharSequence separator, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return ArraysKt.joinToString(array,
                (mask & 1) != 0 || separator == null ? ", " : separator,
                "", "", -1, "...",
                (mask & 32) != 0 ? null : transform);
    }

    /** plus(ByteArray, ByteArray) */
    public static byte[] F(byte[] array, byte[] elements) {
        return ArraysKt.plus(array, elements);
    }

    /** single */
    public static <T> T G(T[] array) {
        return ArraysKt.single(array);
    }

    /** toList */
    public static <T> List<T> H(T[] array) {
        return ArraysKt.toList(array);
    }

    /** asIterable */
    public static <T> Iterable<T> q(T[] array) {
        return ArraysKt.asIterable(array);
    }

    /** asSequence */
    public static <T> Sequence<T> r(T[] array) {
        return ArraysKt.asSequence(array);
    }

    /** contains(IntArray, Int) */
    public static boolean t(int[] array, int element) {
        return ArraysKt.contains(array, element);
    }

    /** contains(Array, element) */
    public static <T> boolean u(T[] array, T element) {
        return ArraysKt.contains(array, element);
    }

    /**
     * copyInto$default(source, destination, destinationOffset, startIndex, endIndex, mask): mask
     * bits 2, 4 and 8 default the offset and start to 0 and the end to the source size.
     */
    public static byte[] x(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask) {
        return ArraysKt.copyInto(source, destination,
                (mask & 2) != 0 ? 0 : destinationOffset,
                (mask & 4) != 0 ? 0 : startIndex,
                (mask & 8) != 0 ? source.length : endIndex);
    }

    /** copyOfRange(ByteArray, from, to) */
    public static byte[] y(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }
}
