// Minified name for kotlin.text.StringsKt (number conversions), as the first commit calls it; hands on to the real class.
package x0;

import kotlin.text.StringsKt;

public final class s_2 {
    private s_2() {
    }

    /** toIntOrNull(s, radix); the minified form takes the radix first. */
    public static Integer q(int radix, String s) {
        return StringsKt.toIntOrNull(s, radix);
    }

    public static Integer r(String s) {
        return StringsKt.toIntOrNull(s);
    }

    public static Long t(String s) {
        return StringsKt.toLongOrNull(s);
    }
}
