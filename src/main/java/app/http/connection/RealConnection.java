// Renamed okhttp3.internal.connection.RealConnection, as the first commit's Exchange reads it: the socket and its
// streams, allocations (the HTTP/2 connection, null for HTTP/1), streamLimit (exchanges that succeeded), the
// refused-stream and route-failure counts, and whether it takes new exchanges.
package app.http.connection;

import java.io.IOException;
import java.net.Proxy;
import java.net.Socket;

import app.io.BufferedSource;
import okhttp3.Address;
import okhttp3.OkHttpClient;
import okhttp3.Route;
import okio.BufferedSink;

public final class RealConnection {
    public final Route route;
    public Socket socket;
    public BufferedSource source;
    public BufferedSink sink;
    public Object allocations;
    public boolean noNewExchanges;
    public int routeFailureCount;
    public int streamLimit;
    public int refusedStreams;

    public RealConnection(Route route) {
        this.route = route;
    }

    /** noNewExchanges(): the connection carries no exchange after the current ones. */
    public void incrementStreamCount() {
        synchronized (this) {
            this.noNewExchanges = true;
        }
    }

    /** Tells the proxy selector of a failed proxied route, and the client's route database of any failed route. */
    public static void connectFailed(OkHttpClient client, Route failedRoute, IOException failure) {
        if (failedRoute.proxy().type() != Proxy.Type.DIRECT) {
            Address address = failedRoute.address();
            address.proxySelector().connectFailed(address.url().uri(), failedRoute.proxy().address(), failure);
        }
        client.getRouteDatabase().failed(failedRoute);
    }
}
