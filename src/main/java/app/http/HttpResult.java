// Renamed okhttp3.Response, as the first commit calls it: code and body read as fields (body also as body());
// hands on to the real response.
package app.http;

import java.io.Closeable;

import httpbody.HttpBody;
import okhttp3.Response;

public class HttpResult implements Closeable {
    public final Response response;
    public final int code;
    /** Null for responses that have none (a web socket's, a cached one's). */
    public final HttpBody body;

    public HttpResult(Response response) {
        this.response = response;
        this.code = response.code();
        this.body = response.body() == null ? null : new HttpBody(response.body());
    }

    public HttpBody body() {
        return body;
    }

    /** Response.header(name), null when absent. */
    public static String header(String name, HttpResult result) {
        return result.response.header(name);
    }

    @Override
    public void close() {
        response.close();
    }
}
