// Renamed kotlin.collections.ArraysKt, as the first commit calls it; each member hands on to the real function.
package app.strike;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> Iterable<T> asIterable(T[] array) {
        return ArraysKt.asIterable(array);
    }

    /** plus(ByteArray, ByteArray) */
    public static byte[] concat(byte[] array, byte[] elements) {
        return ArraysKt.plus(array, elements);
    }

    public static boolean contains(char[] array, char element) {
        return ArraysKt.contains(array, element);
    }

    public static <T> boolean contains(T[] array, T element) {
        return ArraysKt.contains(array, element);
    }

    /** firstOrNull */
    public static <T> T firstArg(T[] array) {
        return ArraysKt.firstOrNull(array);
    }

    public static <T> List<T> toList(T[] array) {
        return ArraysKt.toList(array);
    }

    /** joinToString$default(array, separator, transform, mask): prefix, postfix, limit and truncated defaulted. */
    public static <T> String joinToString(T[] array, CharSequence separator, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return e0.k_2.E(array, separator, transform, mask);
    }

    /** joinToString("", transform) of bytes, as the hex helpers use it. */
    public static String joinToString(byte[] array, Function1<? super Byte, ? extends CharSequence> transform) {
        return ArraysKt.joinToString(array, "", "", "", -1, "...", transform);
    }

    /** joinToString("", transform): the bytes as hex digits. */
    public static String toHex(byte[] array, Function1<? super Byte, ? extends CharSequence> transform) {
        return joinToString(array, transform);
    }

    /** joinToString("", transform): the bytes as hex digits. */
    public static String toHexString(byte[] array, Function1<? super Byte, ? extends CharSequence> transform) {
        return joinToString(array, transform);
    }
}
