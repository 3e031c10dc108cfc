// Readable name for kotlin.text.StringsKt number conversions, as the first commit calls it; hands on to the real class.
package text;

import kotlin.text.StringsKt;

public final class Numbers {
    private Numbers() {
    }

    public static Double toDoubleOrNull(String s) {
        return StringsKt.toDoubleOrNull(s);
    }
}
