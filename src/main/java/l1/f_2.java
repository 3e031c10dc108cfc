// Minified name for okhttp3.internal.ws.RealWebSocket, as the first commit calls it: h(opcode, data) is its
// send(data, opcode) and a() cancel; hands on to the real web socket. app.http.ws.ChannelSender is this socket.
package l1;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.internal.ws.RealWebSocket;
import okio.ByteString;

public class f_2 implements y0.c0_2 {
    public final WebSocket webSocket;

    public f_2(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    /** Opcode 1 sends a text frame, any other a binary one; false once the socket is closing or its queue is full. */
    public final boolean h(int opcode, ByteString data) {
        return opcode == 1 ? webSocket.send(data.utf8()) : webSocket.send(data);
    }

    public final void a() {
        webSocket.cancel();
    }

    /** RealWebSocket.failWebSocket; other sockets are cancelled. */
    public final void fail(Exception e, Response response) {
        if (webSocket instanceof RealWebSocket) {
            ((RealWebSocket) webSocket).failWebSocket(e, response);
        } else {
            webSocket.cancel();
        }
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
