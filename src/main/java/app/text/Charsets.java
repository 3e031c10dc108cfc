// Readable name for kotlin.text.Charsets, as the first commit calls it where it says UTF8 for UTF_8.
package app.text;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset UTF8 = kotlin.text.Charsets.UTF_8;

    private Charsets() {
    }
}
