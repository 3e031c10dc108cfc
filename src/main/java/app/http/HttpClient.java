// Renamed okhttp3.OkHttpClient, as the first commit calls it: built from an HttpClientBuilder, with dispatcher and
// connectionPool read as fields and newCall(request, listener) opening a web socket.
package app.http;

import app.http.ws.ChannelSender;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.WebSocketListener;

public class HttpClient extends OkHttpClient {
    public final Dispatcher dispatcher;
    public final ConnectionPool connectionPool;

    public HttpClient(HttpClientBuilder builder) {
        super(builder.real());
        this.dispatcher = dispatcher();
        this.connectionPool = connectionPool();
    }

    /** The request is the first commit's okhttp Request; see HttpCall.request. */
    public ChannelSender newCall(Object request, WebSocketListener listener) {
        return new ChannelSender(newWebSocket(HttpCall.request(request), listener));
    }
}
