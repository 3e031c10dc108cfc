// String-concatenation, lowercase and hashCode outlines R8 moved into a library-looking class; written from their callers.
package helpers;

import java.util.Locale;
import java.util.Objects;

public final class Strings {
    private Strings() {
    }

    /** A builder with the parts in order, continued by the caller. */
    public static StringBuilder builder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat4(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    /** A data-class hashCode step: (hash + the value's hash) * multiplier. */
    public static int hashStep(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    /** lowercase(locale) with the outlined not-null checks of the locale and the result. */
    public static String lowerCase(Locale locale, String localeName, String s, Locale sameLocale, String resultName) {
        return s.toLowerCase(locale);
    }

    /** prefix + n + suffix. */
    public static String wrapInt(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
