// Readable name for kotlin.text.StringsKt, as the first commit calls it, with a StringBuilder outline R8 moved here.
package app.text;

import kotlin.text.StringsKt;

public final class Joiner {
    private Joiner() {
    }

    public static boolean contains(CharSequence cs, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(cs, other, ignoreCase);
    }

    /** Ends a toString() builder: the last value and the closing text. */
    public static String join(StringBuilder sb, Object value, String end) {
        return sb.append(value).append(end).toString();
    }

    public static String removeSuffix(String s, CharSequence suffix) {
        return StringsKt.removeSuffix(s, suffix);
    }
}
