// Readable name for kotlin.text.Charsets, as the first commit calls it: TEXT is UTF_8, DIGITS US_ASCII.
package text;

import java.nio.charset.Charset;

public final class TextCharsets {
    public static final Charset TEXT = kotlin.text.Charsets.UTF_8;
    public static final Charset DIGITS = kotlin.text.Charsets.US_ASCII;

    private TextCharsets() {
    }
}
