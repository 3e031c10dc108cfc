// Renamed okhttp3.internal.connection.RealCall, as the first commit calls it under this package too; the same
// call as app.http.HttpCall.
package app.http.connection;

import app.http.Request;

public class HttpCall extends app.http.HttpCall {
    public HttpCall(http.HttpClient client, Request request, boolean forWebSocket) {
        super(client, request, forWebSocket);
    }
}
