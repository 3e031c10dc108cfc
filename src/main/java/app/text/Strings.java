// Readable name for kotlin.text.StringsKt, as the first commit calls it; hands on to the real class.
// R8 also moved the app's string-concatenation, row and hashCode outlines here; those are written from their callers.
package app.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import app.lang.Pair;
import d0.b_2;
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

    public static boolean containsChar(CharSequence cs, char c) {
        return StringsKt.contains(cs, c, false);
    }

    /** indexOf$default(cs, String, startIndex, ignoreCase). */
    public static int indexOf(CharSequence cs, String s, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(cs, s, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static boolean isBlank(CharSequence cs) {
        return StringsKt.isBlank(cs);
    }

    /** lineSequence: the real sequence of lines, as the TransformingSequence the callers unpack. */
    public static app.sequences.LineSource<String, String> lineSequence(CharSequence cs) {
        return new app.sequences.LineSource<>(StringsKt.lineSequence(cs));
    }

    public static List<String> lines(CharSequence cs) {
        return StringsKt.lines(cs);
    }

    /** lowercase(locale) with the outlined not-null checks of the locale and the result. */
    public static String lowercase(Locale locale, String localeName, String s, Locale sameLocale, String resultName) {
        return s.toLowerCase(locale);
    }

    public static String removePrefix(String s, CharSequence prefix) {
        return StringsKt.removePrefix(s, prefix);
    }

    public static String removeSuffix(String s, CharSequence suffix) {
        return StringsKt.removeSuffix(s, suffix);
    }

    public static String replace(String s, char oldChar, char newChar) {
        return StringsKt.replace(s, oldChar, newChar, false);
    }

    /** The split limit check, as Pattern-based splits call it. */
    public static void requireIndex(int limit) {
        StringsKt.requireNonNegativeLimit(limit);
    }

    public static void requireNonNegativeLimit(int limit) {
        StringsKt.requireNonNegativeLimit(limit);
    }

    public static List<String> split(CharSequence cs, String[] delimiters) {
        return StringsKt.split(cs, delimiters, false, 0);
    }

    /** split$default(cs, delimiters, ignoreCase, limit); R8 dropped ignoreCase, which the masks default. */
    public static List<String> split(CharSequence cs, char[] delimiters, int limit, int mask) {
        return StringsKt.split(cs, delimiters, false, (mask & 4) != 0 ? 0 : limit);
    }

    public static List<String> splitChars(CharSequence cs, char[] delimiters, int limit, int mask) {
        return split(cs, delimiters, limit, mask);
    }

    public static List<String> splitOn(CharSequence cs, char[] delimiters, int limit, int mask) {
        return split(cs, delimiters, limit, mask);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    /** removeSurrounding(s, "\""): an SSID as Android quotes it, without the quotes. */
    public static String stripQuotes(String s) {
        return StringsKt.removeSurrounding(s, "\"");
    }

    public static String substringAfter(String s, char delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String substringAfter(String s, String delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String substringAfterChar(String s, char delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String substringAfterLast(String s, char delimiter, String missing) {
        return StringsKt.substringAfterLast(s, delimiter, missing);
    }

    public static String substringBefore(String s, char delimiter, String missing) {
        return StringsKt.substringBefore(s, delimiter, missing);
    }

    /** substringBefore(s, delimiter): the whole text when the delimiter is missing. */
    public static String substringBefore(String s, String delimiter) {
        return StringsKt.substringBefore(s, delimiter, s);
    }

    public static String substringBeforeChar(String s, char delimiter, String missing) {
        return StringsKt.substringBefore(s, delimiter, missing);
    }

    public static String substringBeforeLast(String s, char delimiter, String missing) {
        return StringsKt.substringBeforeLast(s, delimiter, missing);
    }

    /** substring(startIndex), with the index first as R8 outlined it. */
    public static String substringFrom(int startIndex, String s) {
        return s.substring(startIndex);
    }

    /** take(s, n), with the count first as R8 outlined it. */
    public static String take(int n, String s) {
        return StringsKt.take(s, n);
    }

    public static CharSequence trim(CharSequence cs) {
        return StringsKt.trim(cs);
    }

    public static CharSequence trimEnd(CharSequence cs) {
        return StringsKt.trimEnd(cs);
    }

    public static String trimEnd(String s, char... chars) {
        return StringsKt.trimEnd(s, chars);
    }

    public static String trimTrailing(String s, char... chars) {
        return StringsKt.trimEnd(s, chars);
    }

    // String-concatenation outlines: each returns its parts in reading order.

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** prefix + n + suffix. */
    public static String concat(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** A log line: time + text + message. */
    public static String concat(long time, String text, Object message) {
        return time + text + message;
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String concat3(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat4(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String concatAll(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** a + b, outlined with the not-null check of the result under the given name. */
    public static String concatChecked(Object a, Object b, String name) {
        return String.valueOf(a) + b;
    }

    public static String concatLong(long n, String suffix) {
        return n + suffix;
    }

    public static String concatPair(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String concatThree(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concatWith(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String joinWith(Object a, Object separator, Object b) {
        return String.valueOf(a) + separator + b;
    }

    /** prefix + n + suffix. */
    public static String around(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** prefix + n + suffix. */
    public static String countPhrase(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    public static String formatPercent(int n, String suffix) {
        return n + suffix;
    }

    public static String withNumber(String prefix, long n) {
        return prefix + n;
    }

    public static String withSuffix(int n, String suffix) {
        return n + suffix;
    }

    // Log lines: the time in milliseconds, then the level, tag and message.

    public static String formatLine(long time, String text) {
        return time + text;
    }

    public static String formatLine(long time, String text, Object message) {
        return time + text + message;
    }

    public static String formatLog(long time, String text, Object message) {
        return time + text + message;
    }

    public static String stamp(long time, String text) {
        return time + text;
    }

    public static String stampLine(long time, String text) {
        return time + text;
    }

    public static String stampWith(long time, String text, Object message) {
        return time + text + message;
    }

    public static String withTimestamp(long time, String text, Object message) {
        return time + text + message;
    }

    // StringBuilder outlines: a builder started or continued with the parts in order.

    public static StringBuilder builderOf(Object... parts) {
        return appendAll(new StringBuilder(), parts);
    }

    public static StringBuilder newBuilder(Object... parts) {
        return appendAll(new StringBuilder(), parts);
    }

    public static StringBuilder startBuilder(Object... parts) {
        return appendAll(new StringBuilder(), parts);
    }

    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    // Report rows: (label, value) pairs, as the type their readers cast to: d0.b_2 where the
    // callers' lists hold d0.b_2 rows, app.lang.Pair (its superclass) elsewhere.

    public static void addEntry(String label, Object value, List rows) {
        rows.add(new b_2(label, value));
    }

    public static void addField(String label, Object value, List rows) {
        rows.add(new Pair(label, value));
    }

    public static void addLine(String label, Object value, List rows) {
        rows.add(new b_2(label, value));
    }

    public static void addPair(String label, Object value, List rows) {
        rows.add(new b_2(label, value));
    }

    public static List labeled(String label, Object value) {
        return new ArrayList(Collections.singletonList(new b_2(label, value)));
    }

    public static List pairAsList(String label, Object value) {
        return Collections.singletonList(new Pair(label, value));
    }

    public static List pairList(String label, Object value) {
        return Collections.singletonList(new b_2(label, value));
    }

    public static List singleEntry(String label, Object value) {
        return Collections.singletonList(new Pair(label, value));
    }

    /** One (title, command) pair, the command list of a report section with one command. */
    public static List shellCommand(String title, String command) {
        return Collections.singletonList(new Pair(title, command));
    }

    // hashCode outlines of data classes: (hash + the value's hash) * multiplier.

    public static int hashBoolean(boolean value, int hash, int multiplier) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    public static int hashStep(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    public static int mixHash(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }
}
