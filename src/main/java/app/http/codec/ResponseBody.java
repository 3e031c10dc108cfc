// Renamed okhttp3.internal.http.RealResponseBody, as the first commit's Exchange builds it; hands on to the real
// body. The trailing int of the first commit's call is always 0 and picks nothing.
package app.http.codec;

import okhttp3.MediaType;
import okhttp3.internal.http.RealResponseBody;
import okio.BufferedSource;

public final class ResponseBody extends okhttp3.ResponseBody {
    public final RealResponseBody body;

    public ResponseBody(String contentType, long contentLength, BufferedSource source, int unused) {
        this.body = new RealResponseBody(contentType, contentLength, source);
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        return body.source();
    }
}
