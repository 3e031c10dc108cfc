// Minified name for kotlin.text.StringsKt (indent part), as the first commit calls it; hands on to the real class.
package x0;

import kotlin.text.StringsKt;

public final class m_2 {
    private m_2() {
    }

    public static String n(String s) {
        return StringsKt.trimIndent(s);
    }
}
