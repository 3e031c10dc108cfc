// Renamed okhttp3.internal.connection.RealCall, as the first commit calls it under this package too; the same
// call as app.http.HttpCall, with the exchange bookkeeping the first commit's Exchange reads: claimed (the
// call's timeout was taken over by a web socket), canRetry (the call was canceled) and exchangeMessageDone.
package app.http.connection;

import java.io.IOException;

import app.http.Request;
import app.http.codec.ExchangeCodec;
import app.vehicle.Exchange;

public class HttpCall extends app.http.HttpCall {
    public boolean claimed;
    public volatile boolean canRetry;
    private boolean exchangeRequestDone;
    private boolean exchangeResponseDone;

    public HttpCall(http.HttpClient client, Request request, boolean forWebSocket) {
        super(client, request, forWebSocket);
    }

    /**
     * Marks the request and/or the response of the exchange done; when this makes both done, the exchange
     * counts as a success on its connection. Returns the failure, if any, as given.
     */
    public IOException exchangeMessageDone(Exchange exchange, boolean requestDone, boolean responseDone, IOException e) {
        boolean exchangeDone;
        synchronized (this) {
            boolean changed = (requestDone && !this.exchangeRequestDone) || (responseDone && !this.exchangeResponseDone);
            this.exchangeRequestDone |= requestDone;
            this.exchangeResponseDone |= responseDone;
            exchangeDone = changed && this.exchangeRequestDone && this.exchangeResponseDone;
        }
        if (exchangeDone) {
            RealConnection connection = ((ExchangeCodec) exchange.codec).connection();
            synchronized (connection) {
                connection.streamLimit++;
            }
        }
        return e;
    }
}
