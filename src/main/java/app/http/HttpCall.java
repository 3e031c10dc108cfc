// Renamed okhttp3.internal.connection.RealCall, as the first commit calls it; hands on to the real call.
package app.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.internal.connection.RealCall;

public class HttpCall {
    public final OkHttpClient client;
    /** The call's okio timeout, which covers the whole call. */
    public final CallTimeout timeout;
    public final RealCall call;

    public HttpCall(http.HttpClient client, Request request, boolean forWebSocket) {
        this(new RealCall(client.client, request(request), forWebSocket));
    }

    /** An already made call, as event listeners are given it. */
    public HttpCall(RealCall call) {
        this.call = call;
        this.client = call.getClient();
        this.timeout = new CallTimeout(call);
    }

    public HttpResult execute() throws IOException {
        return new HttpResult(call.execute());
    }

    public IOException noMoreExchanges(IOException e) {
        return call.noMoreExchanges$okhttp(e);
    }

    /** The real request for the first commit's one (SurveillanceServer kind 5), built from its newBuilder(). */
    static okhttp3.Request request(Request request) {
        return request.newBuilder().build();
    }

    /** okio.Timeout of a call, with timeout(long, TimeUnit) named setTimeout as the first commit calls it. */
    public static final class CallTimeout {
        private final RealCall call;

        CallTimeout(RealCall call) {
            this.call = call;
        }

        public void setTimeout(long timeout, TimeUnit unit) {
            call.timeout().timeout(timeout, unit);
        }

        public void enter() {
            call.timeout().enter();
        }
    }
}
