// Readable name for kotlin.text.Charsets, as the first commit calls it; DEFAULT is the UTF_8 that kotlin.io reads with.
package text;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset DEFAULT = kotlin.text.Charsets.UTF_8;

    private Charsets() {
    }
}
