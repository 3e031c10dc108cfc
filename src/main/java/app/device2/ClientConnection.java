// The relay's one client: its socket and the bounded queue of packets its "live-relay" thread writes out.
package app.device2;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

public final class ClientConnection {
    public final RelayServer owner;
    public final Socket socket;
    public final ArrayBlockingQueue<ByteChunk> queue = new ArrayBlockingQueue<>(64);
    public volatile boolean closed;

    public ClientConnection(RelayServer owner, Socket socket) {
        this.owner = owner;
        this.socket = socket;
    }

    // Marks the client closed, drops what is queued and closes the socket, which ends a blocked write.
    public final void close() {
        synchronized (this.queue) {
            this.closed = true;
            this.queue.clear();
        }
        try {
            this.socket.close();
        } catch (IOException ignored) {
        }
    }
}
