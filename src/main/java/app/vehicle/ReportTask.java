package app.vehicle;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.Set;

import app.bridge.HttpResponse;
import app.device.AppLog;
import app.device2.SurveillanceServer;

/**
 * A Runnable whose kind picks the job. Kind 11 streams one clip answer of the dashboard server
 * (thread "strike-clip"), then drops the socket from the server's sets and closes it.
 */
public final class ReportTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ReportTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11: {
                SurveillanceServer server = (SurveillanceServer) this.first;
                Socket socket = (Socket) this.second;
                HttpResponse response = (HttpResponse) this.third;
                try {
                    server.writeResponse(socket, response);
                } catch (IOException e) {
                    AppLog.debug("HttpServer", "a clip transfer ended: " + e.getMessage());
                } finally {
                    ((Map) server.store).remove(socket);
                    ((Set) server.quaternary).remove(socket);
                    ((AccessHolder) server.secondary).removeSocket(socket);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                return;
            }
            default:
                throw new IllegalStateException("No task for kind " + this.kind);
        }
    }
}
