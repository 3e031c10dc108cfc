// okhttp3.internal.Util's parseHexDigit, and okio's HEX_DIGIT_BYTES that R8 moved beside it, under the name the
// first commit calls them.
package httputil;

import java.nio.charset.StandardCharsets;

import okhttp3.internal.Util;

public final class Defaults {
    private Defaults() {}

    /** okio's HEX_DIGIT_BYTES, which lives in a class Java can't name (okio.internal.-Buffer). */
    public static final byte[] byteTable = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /** The value of a hex digit, or -1 when c isn't one. */
    public static int parseHexDigit(char c) {
        return Util.parseHexDigit(c);
    }
}
