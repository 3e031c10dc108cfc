// Renamed okhttp3.internal.http2.Http2Connection, as the first commit's ping task (app.net.CleanupTask) calls it;
// hands on to the real connection. The error codes come as R8-unboxed enums (ordinal + 1).
package streams;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Writer;

public final class StreamConnection {
    public final Http2Connection connection;
    public final Http2Writer writer;

    public StreamConnection(Http2Connection connection) {
        this.connection = connection;
        this.writer = connection.getWriter();
    }

    public void failConnection(int connectionCode, int streamCode, IOException cause) {
        connection.close$okhttp(ErrorCode.values()[connectionCode - 1], ErrorCode.values()[streamCode - 1], cause);
    }
}
