// String-concatenation and lowercase outlines R8 moved into a library-looking class; written from their callers.
package app.common;

import java.util.Locale;

public final class TextHelpers {
    private TextHelpers() {
    }

    /** prefix + n. */
    public static String append(String prefix, int n) {
        return prefix + n;
    }

    /** lowercase(locale) with the outlined not-null checks of the locale and the result. */
    public static String lowerCase(Locale locale, String localeName, String s, Locale sameLocale, String resultName) {
        return s.toLowerCase(locale);
    }
}
