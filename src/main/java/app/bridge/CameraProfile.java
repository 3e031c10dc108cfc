// Reads the camera daemon's live packets from its relay on 127.0.0.1:19887 and hands each one to
// every live subscriber. A packet is a 4-byte big-endian length, then that many bytes whose first
// byte holds the packet's flags (key frames, configuration, audio), as the subscribers read them.
package app.bridge;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;

import app.device.AppLog;

public final class CameraProfile implements Runnable {
    public final LiveStreamManager manager;
    public Socket socket;
    public Thread reader;

    public CameraProfile(LiveStreamManager manager) {
        this.manager = manager;
    }

    /** Starts reading unless a reader is already running. */
    public final synchronized void start() {
        Thread current = this.reader;
        if (current != null && current.isAlive()) {
            return;
        }
        Thread thread = new Thread(this, "strike-live-relay");
        thread.setDaemon(true);
        this.reader = thread;
        thread.start();
    }

    public final synchronized void stop() {
        Socket current = this.socket;
        this.socket = null;
        this.reader = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public final void run() {
        Socket connection = new Socket();
        try {
            connection.setTcpNoDelay(true);
            connection.connect(new InetSocketAddress("127.0.0.1", 19887), 2000);
            synchronized (this) {
                if (this.reader != Thread.currentThread()) {
                    connection.close();
                    return;
                }
                this.socket = connection;
            }
            DataInputStream input = new DataInputStream(connection.getInputStream());
            while (true) {
                int length = input.readInt();
                if (length <= 0 || length > 8388608) {
                    throw new IOException("a live packet of " + length + " bytes");
                }
                byte[] data = new byte[length];
                input.readFully(data);
                ByteChunk2 frame = new ByteChunk2(length, data);
                Iterator it = this.manager.subscribers.iterator();
                while (it.hasNext()) {
                    ((Channel) it.next()).setListener(frame);
                }
            }
        } catch (IOException e) {
            AppLog.debug("LiveStream", "the live relay connection ended: " + e.getMessage());
        } finally {
            // Viewers of a lost relay are closed; a stop() already dropped the socket.
            this.manager.detachSocket(connection);
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }
}
