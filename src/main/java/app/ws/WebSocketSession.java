// Renamed okhttp3.internal.ws.RealWebSocket, as the first commit's dispatcher copy calls it: fail is
// failWebSocket. app.http.ws.ChannelSender is this socket.
package app.ws;

import okhttp3.Response;

public interface WebSocketSession {
    void fail(Exception e, Response response);
}
