// Renamed okhttp3.Response.Builder, as the first commit's Exchange calls it: the real builder and the exchange
// that read its headers.
package app.http;

import app.vehicle.Exchange;
import okhttp3.Response;

public final class ResponseBuilder {
    public final Response.Builder builder;
    public Exchange exchange;

    public ResponseBuilder(Response.Builder builder) {
        this.builder = builder;
    }
}
