package app.vehicle;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import app.bridge.HttpResponse;
import app.device.AppLog;
import app.device2.SurveillanceServer;
import app.device2.SystemPropertyProbe;
import app.lang.Pair;
import app.report.ReportUploader;
import app.storage.ClipRecorder;
import app.storage.RecordingOptions;
import app.storage.VideoEncoder;

import org.json.JSONObject;

/**
 * A Runnable whose kind picks the job. Kind 9 runs the recorder's clip loop. Kind 11 streams one clip answer of the dashboard server
 * (thread "strike-clip"), then drops the socket from the server's sets and closes it. Kind 13 sends
 * the stored report once (ReportUploader). Kinds 3 and 4 are the row text of one system property,
 * key=value as it reads now (before and after ActionTask 12 writes the network ADB properties).
 */
public final class ReportTask implements Runnable, kotlin.jvm.functions.Function1 {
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

    public ReportTask(int kind) {
        this(null, null, null, kind);
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 3:
            case 4: {
                String key = (String) ((Pair) obj).first;
                return key + "=" + SystemPropertyProbe.INSTANCE.read(key);
            }
            default:
                throw new IllegalStateException("No mapping for kind " + this.kind);
        }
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
            case 9: {
                // The recorder's clip loop (thread "clips"). Once it ends, nothing more is queued for the finaliser.
                ClipRecorder recorder = (ClipRecorder) this.first;
                try {
                    recorder.runClipLoop((VideoEncoder) this.second, (RecordingOptions) this.third);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    recorder.recording = false;
                    recorder.idle = true;
                }
                return;
            }
            case 13: {
                // One send of the stored report to Relay; status() shows its result while pendingBody is still that body.
                ReportUploader uploader = (ReportUploader) this.first;
                byte[] body = (byte[]) this.second;
                JSONObject report = (JSONObject) this.third;
                String result = "failed";
                try {
                    result = uploader.submit(body, report);
                } catch (NoSuchAlgorithmException e) {
                    ReportUploader.logFailure(e.getMessage());
                } finally {
                    synchronized (uploader.lock) {
                        uploader.lastResult = result;
                        uploader.sending = false;
                    }
                }
                return;
            }
            default:
                throw new IllegalStateException("No task for kind " + this.kind);
        }
    }
}
