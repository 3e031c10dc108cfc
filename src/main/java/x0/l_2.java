// Minified name for kotlin.text.StringsKt, as the first commit calls it; hands on to the real class.
package x0;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class l_2 {
    private l_2() {
    }

    public static boolean D(CharSequence cs, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(cs, other, ignoreCase);
    }

    public static boolean E(CharSequence cs, char c) {
        return StringsKt.contains(cs, c, false);
    }

    /** indexOf$default(cs, char, startIndex, ignoreCase); R8 dropped ignoreCase, which the mask defaults. */
    public static int K(CharSequence cs, char c, int startIndex, int mask) {
        return StringsKt.indexOf(cs, c, (mask & 2) != 0 ? 0 : startIndex, false);
    }

    /** indexOf$default(cs, String, startIndex, ignoreCase). */
    public static int L(CharSequence cs, String s, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(cs, s, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static boolean N(CharSequence cs) {
        return StringsKt.isBlank(cs);
    }

    /** lineSequence: the real sequence of lines, as the TransformingSequence the callers unpack. */
    public static w0.v_2<String, String> Q(CharSequence cs) {
        return new w0.v_2<>(StringsKt.lineSequence(cs), (Function1<String, String>) line -> line);
    }

    public static List<String> R(CharSequence cs) {
        return StringsKt.lines(cs);
    }

    /** padStart(s, 3, '0'), with the constants R8 folded in (USB bus and device numbers). */
    public static String S(String s) {
        return StringsKt.padStart(s, 3, '0');
    }

    public static String W(String s, CharSequence prefix) {
        return StringsKt.removePrefix(s, prefix);
    }

    public static String X(String s, CharSequence suffix) {
        return StringsKt.removeSuffix(s, suffix);
    }

    public static void Z(int limit) {
        StringsKt.requireNonNegativeLimit(limit);
    }

    /** split$default(cs, delimiters, ignoreCase, limit); R8 dropped one of the two defaulted arguments. */
    public static List<String> b0(CharSequence cs, char[] delimiters, int limit, int mask) {
        return StringsKt.split(cs, delimiters, false, (mask & 4) != 0 ? 0 : limit);
    }

    public static String f0(String s, char delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String g0(String s, String delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String i0(String s, char delimiter) {
        return StringsKt.substringAfterLast(s, delimiter, s);
    }

    public static String j0(String s, char delimiter, String missing) {
        return StringsKt.substringBefore(s, delimiter, missing);
    }

    public static String l0(String s, char delimiter, String missing) {
        return StringsKt.substringBeforeLast(s, delimiter, missing);
    }

    /** take(s, n); the minified form takes the count first. */
    public static String m0(int n, String s) {
        return StringsKt.take(s, n);
    }

    public static CharSequence n0(CharSequence cs) {
        return StringsKt.trim(cs);
    }

    public static CharSequence o0(CharSequence cs) {
        return StringsKt.trimEnd(cs);
    }

    public static String p0(String s, char... chars) {
        return StringsKt.trimEnd(s, chars);
    }
}
