// Minified name for kotlin.text.Charsets, as the first commit calls it; hands on to the real class.
package x0;

import java.nio.charset.Charset;

public class a_2 {
    public static final Charset a = kotlin.text.Charsets.UTF_8;
    public static final Charset b = kotlin.text.Charsets.US_ASCII;
    public static final Charset c = kotlin.text.Charsets.ISO_8859_1;

    a_2() {
    }
}
