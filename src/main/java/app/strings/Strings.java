// String-concatenation, log-line and report-row outlines R8 moved into a library-looking class; written from their callers.
package app.strings;

import app.lang.Pair;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Strings {
    private Strings() {
    }

    /** Adds one (name, content) entry, read back as app.lang.Pair. */
    public static void addEntry(String name, Object content, List entries) {
        entries.add(new Pair(name, content));
    }

    /** One (name, content) entry as a list. */
    public static List entryList(String name, Object content) {
        return Collections.singletonList(new Pair(name, content));
    }

    /** a + b, outlined with the not-null check of b under the given name. */
    public static String concat(Object a, Object b, String name) {
        return String.valueOf(a) + b;
    }

    public static String concat3(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** prefix + n + suffix. */
    public static String describe(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    public static String join(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String joinParts(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** A log line: the time in milliseconds, the level and tag, then the message. */
    public static String logLine(long time, String text, Object message) {
        return time + text + message;
    }

    /** lowercase(locale) with the outlined not-null checks of the locale and the result. */
    public static String lowerCase(Locale locale, String localeName, String s, Locale sameLocale, String resultName) {
        return s.toLowerCase(locale);
    }

    public static String withSuffix(int n, String suffix) {
        return n + suffix;
    }
}
