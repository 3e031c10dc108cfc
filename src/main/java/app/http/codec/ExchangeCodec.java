// Renamed okhttp3.internal.http.ExchangeCodec, as the first commit's Exchange calls it: the HTTP/1 or HTTP/2
// codec one exchange writes its request and reads its response through.
package app.http.codec;

import java.io.IOException;

import app.http.HttpResult;
import app.http.ResponseBuilder;
import app.http.connection.RealConnection;
import okio.Source;

public interface ExchangeCodec {
    RealConnection connection();

    long reportedContentLength(HttpResult response) throws IOException;

    Source openResponseBodySource(HttpResult response) throws IOException;

    /** Null when the response is an interim 100-continue that the caller asked to skip. */
    ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException;
}
