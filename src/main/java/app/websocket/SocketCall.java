// Renamed okhttp3.internal.ws.RealWebSocket, as CarClient calls it; app.http.ws.ChannelSender is this socket.
package app.websocket;

import app.http.CallHandle;

public interface SocketCall extends CallHandle {
}
