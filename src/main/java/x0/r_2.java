// Minified name for kotlin.text.StringsKt (JVM number conversions), as the first commit calls it; hands on to the real class.
package x0;

import kotlin.text.StringsKt;

public final class r_2 {
    private r_2() {
    }

    public static Double p(String s) {
        return StringsKt.toDoubleOrNull(s);
    }
}
