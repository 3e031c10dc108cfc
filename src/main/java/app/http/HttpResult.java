// Renamed okhttp3.Response, as the first commit calls it: code and body read as fields; hands on to the real response.
package app.http;

import java.io.Closeable;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpResult implements Closeable {
    public final Response response;
    public final int code;
    public final ResponseBody body;

    public HttpResult(Response response) {
        this.response = response;
        this.code = response.code();
        this.body = response.body();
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
