// Renamed okhttp3.internal.ws.RealWebSocket, as the first commit calls it: send(opcode, data) with the arguments
// swapped. The same socket as l1.f_2, app.websocket.SocketCall and app.ws.WebSocketSession.
package app.http.ws;

import app.websocket.SocketCall;
import app.ws.WebSocketSession;
import okhttp3.WebSocket;
import okio.ByteString;

public class ChannelSender extends l1.f_2 implements SocketCall, WebSocketSession {
    public ChannelSender(WebSocket webSocket) {
        super(webSocket);
    }

    public boolean send(int opcode, ByteString data) {
        return h(opcode, data);
    }
}
