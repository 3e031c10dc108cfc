// The streams of a connection an exchange upgraded to a web socket (the RealWebSocket.Streams okhttp makes in
// newWebSocketStreams): closing them ends both halves of the exchange.
package app.http.connection;

import app.io.BufferedSource;
import app.vehicle.Exchange;
import okhttp3.internal.ws.RealWebSocket;
import okio.BufferedSink;

public final class ExchangeStreams extends RealWebSocket.Streams {
    public final Exchange exchange;

    public ExchangeStreams(BufferedSource source, BufferedSink sink, Exchange exchange) {
        super(true, source, sink);
        this.exchange = exchange;
    }

    @Override
    public void close() {
        this.exchange.finish(true, true, null);
    }
}
