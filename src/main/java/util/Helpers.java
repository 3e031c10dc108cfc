// hashCode and lowercase outlines R8 moved into a library-looking class; written from their callers.
package util;

import java.util.Locale;
import java.util.Objects;

public final class Helpers {
    private Helpers() {
    }

    // hashCode outlines of data classes: (hash + the value's hash) * multiplier.

    public static int hashBoolean(boolean value, int hash, int multiplier) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    public static int hashLong(long value, int hash, int multiplier) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int hashString(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    /** lowercase(locale) with the outlined not-null checks of the locale and the result. */
    public static String lowerCase(Locale locale, String localeName, String s, Locale sameLocale, String resultName) {
        return s.toLowerCase(locale);
    }
}
