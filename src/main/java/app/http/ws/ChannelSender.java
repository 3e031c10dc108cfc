// Renamed okhttp3.internal.ws.RealWebSocket, as the first commit calls it: send(opcode, data) with the arguments
// swapped; hands on to the real web socket.
package app.http.ws;

import app.http.CallHandle;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

public class ChannelSender implements CallHandle {
    public final WebSocket webSocket;

    public ChannelSender(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    /** Opcode 1 sends a text frame, any other a binary one; false once the socket is closing or its queue is full. */
    public boolean send(int opcode, ByteString data) {
        return opcode == 1 ? webSocket.send(data.utf8()) : webSocket.send(data);
    }

    @Override
    public Request request() {
        return webSocket.request();
    }

    @Override
    public long queueSize() {
        return webSocket.queueSize();
    }

    @Override
    public boolean send(String text) {
        return webSocket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return webSocket.send(bytes);
    }

    @Override
    public boolean close(int code, String reason) {
        return webSocket.close(code, reason);
    }

    @Override
    public void cancel() {
        webSocket.cancel();
    }
}
