// Renamed okhttp3.OkHttpClient.Builder, as the first commit calls it: some settings are written as fields, the rest
// go to the real builder, which build() finishes.
package app.http;

import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;

public final class HttpClientBuilder {
    final OkHttpClient.Builder builder;

    // Timeouts and the ping interval are in milliseconds, 0 meaning none.
    public int callTimeout;
    public int pingIntervalMillis;
    public boolean retryOnConnectionFailure;
    public boolean followRedirects;
    public boolean followSslRedirects;

    public HttpClientBuilder() {
        this(new OkHttpClient());
    }

    /** Starts from the settings of client (OkHttpClient.newBuilder); a new OkHttpClient gives okhttp's defaults. */
    public HttpClientBuilder(OkHttpClient client) {
        this.builder = client.newBuilder();
        this.callTimeout = client.callTimeoutMillis();
        this.pingIntervalMillis = client.pingIntervalMillis();
        this.retryOnConnectionFailure = client.retryOnConnectionFailure();
        this.followRedirects = client.followRedirects();
        this.followSslRedirects = client.followSslRedirects();
    }

    public HttpClientBuilder socketFactory(SocketFactory socketFactory) {
        builder.socketFactory(socketFactory);
        return this;
    }

    public HttpClientBuilder connectTimeout(long timeout, TimeUnit unit) {
        builder.connectTimeout(timeout, unit);
        return this;
    }

    public HttpClientBuilder readTimeout(long timeout, TimeUnit unit) {
        builder.readTimeout(timeout, unit);
        return this;
    }

    public HttpClientBuilder writeTimeout(long timeout, TimeUnit unit) {
        builder.writeTimeout(timeout, unit);
        return this;
    }

    public OkHttpClient build() {
        return builder
                .callTimeout(callTimeout, TimeUnit.MILLISECONDS)
                .pingInterval(pingIntervalMillis, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .followRedirects(followRedirects)
                .followSslRedirects(followSslRedirects)
                .build();
    }
}
