// String-concatenation, report-row, thread and hashCode outlines R8 moved into a library-looking class,
// next to kotlin.text.StringsKt's lowercase; written from their callers.
package app.util;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import app.lang.Pair;

public final class Strings {
    private Strings() {
    }

    public static void addPair(String label, Object value, List rows) {
        rows.add(new Pair(label, value));
    }

    public static void addRow(String label, Object value, List rows) {
        rows.add(new Pair(label, value));
    }

    public static List singleRow(String label, Object value) {
        return Collections.singletonList(new Pair(label, value));
    }

    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder appendFields(StringBuilder sb, Object... parts) {
        return appendAll(sb, parts);
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder buildPrefix(Object... parts) {
        return appendAll(new StringBuilder(), parts);
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder startBuilder(Object... parts) {
        return appendAll(new StringBuilder(), parts);
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static String joinLines(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String numberWithSuffix(long n, String suffix) {
        return n + suffix;
    }

    /** prefix + n + suffix. */
    public static String surround(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** lowercase(locale) with the outlined not-null checks of the locale and the result. */
    public static String lowercase(Locale locale, String localeName, String s, Locale sameLocale, String resultName) {
        return s.toLowerCase(locale);
    }

    /** A named thread, as okhttp's thread factory makes them. */
    public static Thread newThread(Runnable runnable, String name, boolean daemon) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }

    // hashCode outlines of data classes: (hash + the value's hash) * multiplier.

    public static int combine(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    public static int combineBooleanHash(boolean value, int hash, int multiplier) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    public static int combineHash(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    public static int combineLongHash(long value, int hash, int multiplier) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int hashBoolean(boolean value, int hash, int multiplier) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    public static int hashLong(long value, int hash, int multiplier) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int hashString(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }
}
