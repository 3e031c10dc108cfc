// Readable name for kotlin.text.StringsKt, as the first commit calls it; hands on to the real class.
package textutil;

import kotlin.text.StringsKt;

public final class Strings {
    private Strings() {
    }

    /** take(s, n), with the count first as R8 outlined it. */
    public static String truncate(int n, String s) {
        return StringsKt.take(s, n);
    }
}
