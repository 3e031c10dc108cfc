// Renamed okhttp3.OkHttpClient.Builder, as the first commit calls it: some settings are written as fields, the rest
// go to the real builder, which HttpClient finishes.
package app.http;

import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;

public final class HttpClientBuilder {
    final OkHttpClient.Builder builder = new OkHttpClient.Builder();

    // okhttp's defaults; timeouts and the ping interval are in milliseconds, 0 meaning none.
    public int callTimeout;
    public int pingIntervalMillis;
    public boolean retryOnConnectionFailure = true;
    public boolean followRedirects = true;
    public boolean followSslRedirects = true;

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

    OkHttpClient.Builder real() {
        return builder
                .callTimeout(callTimeout, TimeUnit.MILLISECONDS)
                .pingInterval(pingIntervalMillis, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .followRedirects(followRedirects)
                .followSslRedirects(followSslRedirects);
    }
}
