// okhttp3.Request as the first commit carries it: app.device2.SurveillanceServer kind 5, whose newBuilder()
// (Request.newBuilder) copies its url, method, headers, body and tags into an o.s_2 that builds the real request.
package app.http;

public interface Request {
    o.s_2 newBuilder();
}
