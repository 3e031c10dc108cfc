// Readable name for kotlin.text.StringsKt number conversions, as the first commit calls it; hands on to the real class.
package app.numbers;

import kotlin.text.StringsKt;

public final class Numbers2 {
    private Numbers2() {
    }

    public static Integer toIntOrNull(String s) {
        return StringsKt.toIntOrNull(s);
    }
}
