// Readable name for kotlin.text.StringsKt, as the first commit calls it; hands on to the real class.
package app.text;

import kotlin.text.StringsKt;

public final class StringTrim {
    private StringTrim() {
    }

    public static String removeSuffix(String s, CharSequence suffix) {
        return StringsKt.removeSuffix(s, suffix);
    }
}
