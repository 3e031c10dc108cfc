package app.device2;

import app.vehicle.DaemonCallback;
import java.net.ServerSocket;

public final class SocketServer {
    public final DaemonCallback config;

    public ServerSocket serverSocket;
    /**
     * Volatile so that a stop made on one thread is seen by threads that read this flag.
     */
    public volatile boolean running = true;

    public SocketServer(DaemonCallback daemonCallback) {
        this.config = daemonCallback;
    }
}
