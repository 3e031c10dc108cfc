// Readable name for kotlin.text.StringsKt, as the first commit calls it; hands on to the real class.
// R8 also moved the app's string-concatenation and report-row outlines here; those are written from their callers.
package text;

import java.util.Collections;
import java.util.List;
import app.lang.Pair;
import kotlin.text.StringsKt;

public final class Strings {
    private Strings() {
    }

    // kotlin.text.StringsKt

    public static boolean contains(CharSequence cs, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(cs, other, ignoreCase);
    }

    public static boolean contains(CharSequence cs, char c) {
        return StringsKt.contains(cs, c, false);
    }

    /** lineSequence: the real sequence of lines, as the TransformingSequence the callers unpack. */
    public static app.sequences.LineSource<String, String> lineSequence(CharSequence cs) {
        return new app.sequences.LineSource<>(StringsKt.lineSequence(cs));
    }

    /** lineSequence under the name its callers give it: a sequence, not a list. */
    public static app.sequences.LineSource<String, String> lines(CharSequence cs) {
        return new app.sequences.LineSource<>(StringsKt.lineSequence(cs));
    }

    public static String removePrefix(String s, CharSequence prefix) {
        return StringsKt.removePrefix(s, prefix);
    }

    public static String removeSuffix(String s, CharSequence suffix) {
        return StringsKt.removeSuffix(s, suffix);
    }

    public static void requireNonNegativeLimit(int limit) {
        StringsKt.requireNonNegativeLimit(limit);
    }

    /** split$default(cs, delimiters, ignoreCase, limit); R8 dropped ignoreCase, which the masks default. */
    public static List<String> split(CharSequence cs, char[] delimiters, int limit, int mask) {
        return StringsKt.split(cs, delimiters, false, (mask & 4) != 0 ? 0 : limit);
    }

    public static String substringAfter(String s, char delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String substringBefore(String s, char delimiter, String missing) {
        return StringsKt.substringBefore(s, delimiter, missing);
    }

    public static String textAfter(String s, char delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    /** substringBefore(s, delimiter): the whole text when the delimiter is missing. */
    public static String textBefore(String s, String delimiter) {
        return StringsKt.substringBefore(s, delimiter, s);
    }

    public static CharSequence trim(CharSequence cs) {
        return StringsKt.trim(cs);
    }

    // String-concatenation outlines: each returns its parts in reading order.

    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concatAll(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String prefixInt(String prefix, int n) {
        return prefix + n;
    }

    /** prefix + n + suffix. */
    public static String withNumber(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** One (title, text) row. */
    public static List titled(String title, Object text) {
        return Collections.singletonList(new Pair(title, text));
    }
}
