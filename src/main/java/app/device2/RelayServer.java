/*
 * Relays timestamped byte frames to at most one live client at a time. accept swaps in a new
 * ClientConnection, starts a daemon "live-relay" thread running a PageTask for it, and closes the
 * previous client. sendFrame queues frames on whichever client is current, and release detaches a
 * client and closes it.
 */
package app.device2;

import app.dispatch.PageTask;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public final class RelayServer {
    public ServerSocket server;
    public final Object lock = new Object();

    public volatile ClientConnection current;

    /**
     * current is cleared only if it still holds this connection, so releasing a replaced client
     * leaves the newer one in place; the close happens either way, outside lock.
     */
    public final void release(ClientConnection connectionToReleaseIgnored) {
        synchronized (lock) {
            if (current == connectionToReleaseIgnored) {
                current = null;
            }
        }
        connectionToReleaseIgnored.close();
    }

    public final void accept(Socket client) throws SocketException {
        boolean disableNagle = true;
        boolean isDaemon = true;

        ClientConnection oldClient = null;

        // If TCP_NODELAY cannot be set, the socket is closed and the error rethrown before any
        // state changes.
        try {
            client.setTcpNoDelay(disableNagle);
        } catch (IOException ioe) {
            try {
                Socket socket = client;
                socket.close();
            } catch (IOException ex1) {
            }

            throw ioe;
        }

        ClientConnection newClient = new ClientConnection(this, client);

        synchronized (lock) {
            ClientConnection old = current;
            oldClient = old;
            current = newClient;

            Runnable task = new PageTask(6, newClient);

            String name = "live-relay";
            Thread thread = new Thread(task, name);
            thread.setDaemon(isDaemon);
            thread.start();
        }

        // The old client is closed after lock is released.
        if (oldClient != null) {
            oldClient.close();
        }
    }

    /**
     * dropped is true once the frame is queued. When the queue is full, a frame with neither bit 4
     * nor bit 8 set (flags & 12 is 0) first removes queued entries the SwitchPredicate accepts,
     * then retries; if it still does not fit, the client is released. A frame with flags 4 gives 4
     * & 12 = 4, so it is skipped when the queue is full.
     */
    public final void sendFrame(long time, int flags, byte[] payload) {
        ClientConnection client = current;
        if (client != null) {
            ByteChunk data = new ByteChunk(time, flags, payload);
            boolean dropped = false;
            synchronized (client.queue) {
                if (!client.closed) {
                    if (client.queue.offer(data)) {
                        dropped = true;
                    } else if ((flags & 12) == 0) {
                        ArrayBlockingQueue<ByteChunk> drainableQueue = client.queue;
                        DaemonAction allowedByRotation = new DaemonAction(25);
                        drainableQueue.removeIf(new SwitchPredicate(allowedByRotation, 0));
                        dropped = client.queue.offer(data);
                    }
                }
            }

            if (!dropped && (flags & 12) == 0) {
                this.release(client);
            }
        }
    }
}
