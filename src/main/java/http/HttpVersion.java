// Renamed okhttp3.Protocol (an enum, so final there), as NetUtils calls it: the two HTTP/1 versions a status line
// names, each holding the real protocol.
package http;

import okhttp3.Protocol;

public final class HttpVersion {
    public static final HttpVersion HTTP_1_0 = new HttpVersion(Protocol.HTTP_1_0);
    public static final HttpVersion HTTP_1_1 = new HttpVersion(Protocol.HTTP_1_1);

    public final Protocol protocol;

    private HttpVersion(Protocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return protocol.toString();
    }
}
