// Minified name for okio.ByteString's companion, as the first commit calls it: q is encodeUtf8.
package e;

import okio.ByteString;

public final class f_2 {
    private f_2() {}

    public static ByteString q(String text) {
        return ByteString.encodeUtf8(text);
    }
}
