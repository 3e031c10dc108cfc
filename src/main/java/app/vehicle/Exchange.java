package app.vehicle;

import app.functions.Intrinsics;
import okhttp3.EventListener;
import app.http.HttpResult;
import app.http.ResponseBuilder;
import app.http.codec.ExchangeCodec;
import app.http.codec.ResponseBody;
import okhttp3.internal.connection.ExchangeFinder;
import app.http.connection.ExchangeStreams;
import app.http.connection.HttpCall;
import app.http.connection.RealConnection;
import app.http.connection.ResponseBodySource;
import okhttp3.internal.http2.ConnectionShutdownException;
import app.http.frames.StreamResetException;
import okio.BufferedSink;
import app.io.BufferedSource;
import okio.Source;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

// One request/response exchange running on a transmitter, its event listener and its connection codec.
public final class Exchange {
    public final Object eventListener;
    public final Object transmitter;
    public final Object finder;
    public final Object codecConnection;
    public final Object codec;
    public boolean failed;

    public Exchange(HttpCall transmitter, EventListener eventListener, ExchangeFinder finder, ExchangeCodec codec) {
        Intrinsics.checkNotNullParameter(eventListener, "eventListener");
        Intrinsics.checkNotNullParameter(finder, "finder");
        this.transmitter = transmitter;
        this.eventListener = eventListener;
        this.finder = finder;
        this.codec = codec;
        // The codec is read here, so a null codec fails with NullPointerException. Only
        // eventListener and finder are checked.
        this.codecConnection = codec.connection();
    }

    // Records a failure, if any, and reports the finished exchange to the call.
    public IOException finish(boolean z, boolean z2, IOException iOException) {
        HttpCall call = (HttpCall) this.transmitter;
        if (iOException != null) {
            trackFailure(iOException);
        }
        return call.exchangeMessageDone(this, z2, z, iOException);
    }

    // Takes over the connection's socket and its streams.
    public ExchangeStreams upgradeToWebSocket() throws SocketException {
        HttpCall call = (HttpCall) this.transmitter;
        if (call.claimed) {
            throw new IllegalStateException("Check failed.");
        }
        call.claimed = true;
        call.timeout.enter();
        RealConnection connection = ((ExchangeCodec) this.codec).connection();
        Socket socket = connection.socket;
        Intrinsics.checkNotNull(socket);
        BufferedSource bufferedSource = connection.source;
        Intrinsics.checkNotNull(bufferedSource);
        BufferedSink sink = connection.sink;
        Intrinsics.checkNotNull(sink);
        socket.setSoTimeout(0);
        connection.incrementStreamCount();
        return new ExchangeStreams(bufferedSource, sink, this);
    }

    // Wraps the codec's body source of the response in a response body.
    public ResponseBody openResponseBody(HttpResult httpResult) throws IOException {
        ExchangeCodec exchangeCodec = (ExchangeCodec) this.codec;
        try {
            String contentType = HttpResult.header("Content-Type", httpResult);
            long contentLength = exchangeCodec.reportedContentLength(httpResult);
            Source source = exchangeCodec.openResponseBodySource(httpResult);
            ResponseBodySource responseBodySource = new ResponseBodySource(this, source, contentLength);
            return new ResponseBody(contentType, contentLength, new BufferedSource(responseBodySource), 0);
        } catch (IOException e) {
            trackFailure(e);
            throw e;
        }
    }

    // Reads the response headers and ties the returned builder to this exchange.
    public ResponseBuilder readResponseHeaders(boolean z) throws IOException {
        try {
            ResponseBuilder readResponseHeaders = ((ExchangeCodec) this.codec).readResponseHeaders(z);
            if (readResponseHeaders != null) {
                readResponseHeaders.exchange = this;
            }
            return readResponseHeaders;
        } catch (IOException e) {
            trackFailure(e);
            throw e;
        }
    }

    /**
     * Marks the exchange failed and informs the finder. Then, holding the connection's lock, it
     * decides whether the connection may take new exchanges.
     */
    public void trackFailure(IOException iOException) {
        this.failed = true;
        ((ExchangeFinder) this.finder).trackFailure(iOException);
        RealConnection connection = ((ExchangeCodec) this.codec).connection();
        HttpCall call = (HttpCall) this.transmitter;
        synchronized (connection) {
            if (iOException instanceof StreamResetException) {
                int i = ((StreamResetException) iOException).errorCode;
                // With code 8, the first reset is tolerated. From the second on, the connection
                // takes no new exchanges and counts a route failure.
                if (i == 8) {
                    int i2 = connection.refusedStreams + 1;
                    connection.refusedStreams = i2;
                    if (i2 > 1) {
                        connection.noNewExchanges = true;
                        connection.routeFailureCount++;
                    }
                } else if (i != 9 || !call.canRetry) {
                    connection.noNewExchanges = true;
                    connection.routeFailureCount++;
                }
            } else {
                // Other errors retire the connection when allocations is null or the connection
                // was shut down. The route is reported failed only when streamLimit is 0.
                if (!(connection.allocations != null) || (iOException instanceof ConnectionShutdownException)) {
                    connection.noNewExchanges = true;
                    if (connection.streamLimit == 0) {
                        RealConnection.connectFailed(call.client, connection.route, iOException);
                        connection.routeFailureCount++;
                    }
                }
            }
        }
    }

    /**
     * This form stores plain values in the HTTP fields. The HTTP methods would fail with
     * ClassCastException on such an instance.
     */
    public Exchange(boolean failed, Integer number, Long first, Long second, LruStore store, Double amount) {
        this.failed = failed;
        this.transmitter = number;
        this.eventListener = first;
        this.finder = second;
        this.codec = store;
        this.codecConnection = amount;
    }
}
