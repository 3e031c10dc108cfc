/*
 * Serves one live-view connection on a pool thread. The socket's channel and the given output
 * stream are wrapped in a RemoteHandler and passed, with the viewer id, stream id and the audio
 * and latency flags, to the primary RemoteHub's joinLiveStream, which blocks for the life of the
 * stream. When that call returns or throws, the socket is removed from the server's quaternary set
 * and from the access holder, then closed.
 */
package app.bridge;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

import app.device.AppLog;
import app.device2.SurveillanceServer;
import app.vehicle.AccessHolder;
import app.vehicle.ActionTask;
import app.vehicle.RemoteHandler;

public final class LiveViewTask implements Runnable {
    public final SurveillanceServer server;
    public final Socket socket;
    public final OutputStream output;
    public final String viewerId;
    public final String streamId;
    public final boolean withAudio;
    public final boolean lowLatency;

    public LiveViewTask(SurveillanceServer surveillanceServer, Socket socket, OutputStream outputStream, String viewerId,
            String streamId, boolean withAudio, boolean lowLatency) {
        this.server = surveillanceServer;
        this.socket = socket;
        this.output = outputStream;
        this.viewerId = viewerId;
        this.streamId = streamId;
        this.withAudio = withAudio;
        this.lowLatency = lowLatency;
    }

    @Override
    public final void run() {
        SurveillanceServer surveillanceServer = this.server;
        AccessHolder accessHolder = (AccessHolder) surveillanceServer.secondary;
        ConcurrentHashMap.KeySetView keySetView = (ConcurrentHashMap.KeySetView) surveillanceServer.quaternary;
        Socket socket = this.socket;
        try {
            try {
                ((RemoteHub) surveillanceServer.primary).joinLiveStream(new RemoteHandler(new SocketInputStream(socket.getChannel()), this.output, new ActionTask(19, socket)), this.viewerId, this.streamId, this.withAudio, this.lowLatency);
                // Reached when the stream ends normally; the same three cleanup steps run on every
                // exit path.
                keySetView.remove(socket);
                accessHolder.removeSocket(socket);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            } catch (IOException e) {
                // An IOException is an ordinary end of the viewer's connection: it is logged at
                // debug level and not rethrown.
                AppLog.debug("HttpServer", "the live viewer's connection ended: " + e.getMessage());
                keySetView.remove(socket);
                accessHolder.removeSocket(socket);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable thrown) {
            // Any other throwable gets the same cleanup and is then rethrown, so the socket leaves
            // both registries even on unexpected errors.
            keySetView.remove(socket);
            accessHolder.removeSocket(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw thrown;
        }
    }
}
