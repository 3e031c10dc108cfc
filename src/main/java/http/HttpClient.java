// Renamed okhttp3.OkHttpClient, as ClipFetcher calls it: built from an HttpClientBuilder and copied with
// newBuilder(), with dispatcher and connectionPool read as fields; hands on to the real client it holds.
// y0.u_2 and app.http.HttpClient are the same client under the first commit's other names.
package http;

import app.http.HttpClientBuilder;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpClient {
    public final OkHttpClient client;
    public final Dispatcher dispatcher;
    public final ConnectionPool connectionPool;

    public HttpClient(HttpClientBuilder builder) {
        this.client = builder.build();
        this.dispatcher = client.dispatcher();
        this.connectionPool = client.connectionPool();
    }

    /** A builder holding this client's settings, sharing its dispatcher and connection pool. */
    public HttpClientBuilder newBuilder() {
        return new HttpClientBuilder(client);
    }
}
