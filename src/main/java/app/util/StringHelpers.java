// String-concatenation outlines R8 moved into a library-looking class; written from their callers.
package app.util;

import java.util.Locale;

public final class StringHelpers {
    private StringHelpers() {
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder builderOf(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** lowercase(locale) with the outlined not-null checks of the locale and the result. */
    public static String lowerCase(Locale locale, String localeName, String s, Locale sameLocale, String resultName) {
        return s.toLowerCase(locale);
    }

    /** A user's storage root: the prefix and the user id. */
    public static String userPath(String prefix, int userId) {
        return prefix + userId;
    }

    /** prefix + n + suffix. */
    public static String wrap(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
