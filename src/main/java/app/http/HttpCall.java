// Renamed okhttp3.internal.connection.RealCall, as the first commit calls it; hands on to the real call.
package app.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.connection.RealCall;

public class HttpCall {
    public final OkHttpClient client;
    final RealCall call;

    public HttpCall(OkHttpClient client, Object request, boolean forWebSocket) {
        this.client = client;
        this.call = new RealCall(client, request(request), forWebSocket);
    }

    public HttpResult execute() throws IOException {
        return new HttpResult(call.execute());
    }

    public IOException noMoreExchanges(IOException e) {
        return call.noMoreExchanges$okhttp(e);
    }

    /**
     * The first commit's okhttp Request is the kind-5 app.device2.SurveillanceServer, a project class this layer
     * can't name. Its public fields hold the url (primary), method (secondary), headers (tertiary), body
     * (quaternary) and tags (store); they are read here to build the real request.
     */
    @SuppressWarnings("unchecked")
    static Request request(Object request) {
        if (request instanceof Request) return (Request) request;
        try {
            Class<?> type = request.getClass();
            Object url = type.getField("primary").get(request);
            Request.Builder builder = new Request.Builder()
                    .url(url instanceof ReferenceStorage ? ((ReferenceStorage) url).url : okhttp3.HttpUrl.get(String.valueOf(url)))
                    .headers((Headers) type.getField("tertiary").get(request))
                    .method((String) type.getField("secondary").get(request), (RequestBody) type.getField("quaternary").get(request));
            for (Map.Entry<?, ?> tag : ((Map<?, ?>) type.getField("store").get(request)).entrySet()) {
                builder.tag((Class<Object>) tag.getKey(), tag.getValue());
            }
            return builder.build();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a request: " + request.getClass().getName(), e);
        }
    }
}
