// Minified name for kotlin.text.StringsKt (JVM string part), as the first commit calls it; hands on to the real class.
package x0;

import kotlin.text.StringsKt;

public final class t_2 {
    private t_2() {
    }

    public static boolean B(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean u(String s, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(s, suffix, ignoreCase);
    }

    /** equals(a, b, ignoreCase = true). */
    public static boolean v(String a, String b) {
        return StringsKt.equals(a, b, true);
    }

    public static String y(String s, char oldChar, char newChar) {
        return StringsKt.replace(s, oldChar, newChar, false);
    }

    public static String z(String s, String oldValue, String newValue) {
        return StringsKt.replace(s, oldValue, newValue, false);
    }
}
