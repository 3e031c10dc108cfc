// Renamed okhttp3.OkHttpClient, as the first commit calls it: built from an HttpClientBuilder, with
// newCall(request, listener) opening a web socket; the client itself is held by http.HttpClient.
package app.http;

import app.http.ws.ChannelSender;
import okhttp3.WebSocketListener;

public class HttpClient extends y0.u_2 {
    public HttpClient(HttpClientBuilder builder) {
        super(builder);
    }

    public ChannelSender newCall(Request request, WebSocketListener listener) {
        return new ChannelSender(client.newWebSocket(HttpCall.request(request), listener));
    }
}
