// okhttp3.internal.Util.EMPTY_BYTE_ARRAY, under the name MediaRequestHandler calls it.
package app.httpcore;

import okhttp3.internal.Util;

public final class HttpSupport {
    private HttpSupport() {}

    public static final byte[] EMPTY_BYTES = Util.EMPTY_BYTE_ARRAY;
}
