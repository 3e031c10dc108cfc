// What the dashboard server answers from: the part behind each /api route, the bundled pages and
// assets, and the live view.
package app.bridge;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.call.Supplier;
import app.camera.Device;
import app.camera.MediaRequestHandler;
import app.device.AppLog;
import app.device.PinStore;
import app.device2.Paths;
import app.device2.ShellExecutor;
import app.device2.SurveillanceServer;
import app.net.ApiHandler;
import app.report.AutostartHub;
import app.report.ChargeReport;
import app.report.RecorderSession;
import app.report.ReportUploader;
import app.report.SensorStatus;
import app.report.StrikeReportService;
import app.report.TurnSignalHandler;
import app.storage.PreferenceAction;
import app.strike2.RecorderTask;
import app.update.UpdateSession;
import app.vehicle.LayerController;
import app.vehicle.RemoteHandler;

public final class RemoteHub {
    public final Context context;
    // Update status and actions; its source is updater.
    public final ApiHandler updateStore;
    public final UpdateSession updater;
    // Saves the car's language (PreferenceAction kind 1).
    public final ApiHandler startupTasks;
    // Saves the car's theme (PreferenceAction kind 2).
    public final ApiHandler shutdownTasks;
    // Online settings and pairing.
    public final RemoteHandler remoteSession;
    // The PIN routes; its source is pin, kept where the lock page says to delete it to reset.
    public final ApiHandler pinStore;
    public final PinStore pin;
    public final AutostartHub liveStreams;
    public final SensorStatus vehicleState;
    // The analytics report.
    public final ChargeReport statusReporter;
    // Recording clips and their thumbnails.
    public final RemoteHandler deviceInfo;
    public final MediaRequestHandler scheduler;
    // Camera and turn-signal settings.
    public final TurnSignalHandler commands;
    // Surveillance settings, events and hero images (SurveillanceServer kind 4).
    public final SurveillanceServer transport;
    public final RecorderSession daemons;
    // The model report and its sending to the relay, set once they are built (they reach back to the hub).
    public volatile StrikeReportService reportHub;
    public volatile ReportUploader heldState;
    // The online transport's status for the report.
    public final Supplier<JSONObject> snapshotSource;
    // The camera daemon's live stream, shared by every viewer.
    public final LiveStreamManager live;
    // The recording volumes: their snapshot for the storage report, and log blobs saved for the driver.
    public final LayerController logger;

    public RemoteHub(Context context, ShellExecutor shell, UpdateSession updater, RemoteHandler remoteSession,
            AutostartHub liveStreams, SensorStatus vehicleState, ChargeReport statusReporter, MediaRequestHandler scheduler,
            TurnSignalHandler commands, SurveillanceServer transport, RecorderSession daemons,
            StrikeReportService reportHub, ReportUploader heldState, Supplier<JSONObject> snapshotSource, LiveStreamManager live) {
        this.context = context;
        this.updateStore = new ApiHandler(updater);
        this.updater = updater;
        this.startupTasks = new ApiHandler(new PreferenceAction(1, shell));
        this.shutdownTasks = new ApiHandler(new PreferenceAction(2, shell));
        this.remoteSession = remoteSession;
        this.pin = new PinStore(new File(Paths.resetPath));
        this.pinStore = new ApiHandler(this.pin);
        this.liveStreams = liveStreams;
        this.vehicleState = vehicleState;
        this.statusReporter = statusReporter;
        this.deviceInfo = new RemoteHandler(context, shell);
        this.scheduler = scheduler;
        this.commands = commands;
        this.transport = transport;
        this.daemons = daemons;
        this.reportHub = reportHub;
        this.heldState = heldState;
        this.snapshotSource = snapshotSource;
        this.live = live;
        this.logger = new LayerController(context, shell);
    }

    /** Answers one /api request; query is the request's query string. */
    public final HttpResponse sendRequest(String method, String path, String body, String token, String query, boolean fromCar) {
        return (HttpResponse) new ApiRouter(this, method, path, body, fromCar, token, query).get();
    }

    /** A page or static file from the app's assets (under web/). */
    public final HttpResponse serveAsset(String path, String origin) {
        String name = ResponseFactory.assetPath(path);
        if (name == null) {
            return ResponseFactory.notFound();
        }
        byte[] bytes;
        try (InputStream input = this.context.getAssets().open(name)) {
            bytes = input.readAllBytes();
        } catch (IOException e) {
            return ResponseFactory.notFound();
        }
        return new HttpResponse(200, ResponseFactory.mimeType(name), bytes, null, null, 24);
    }

    /**
     * Sends the live camera to one WebSocket viewer until either side stops; the viewer's quality
     * requests are read on a thread of their own. streamId names the camera view for the daemon.
     */
    public final void joinLiveStream(RemoteHandler viewer, String viewerId, String streamId, boolean withAudio, boolean lowLatency)
            throws IOException {
        Device quality = null;
        for (Object entry : Device.all) {
            Device device = (Device) entry;
            if (device.label.equals(lowLatency ? "low" : "balanced")) {
                quality = device;
            }
        }
        if (quality == null) {
            quality = (Device) Device.all.get(0);
        }
        String view = streamId != null ? streamId : "all";
        LiveStreamSession session = new LiveStreamSession(this.live, viewer, quality, withAudio);
        try {
            this.live.addSubscriber(session, view, true);
        } catch (JSONException e) {
            // The daemon's answer could not be read: the viewing ends as if the connection had.
            throw new IOException("the live stream did not start: " + e.getMessage(), e);
        }
        try {
            Thread reader = new Thread(new RecorderTask(true, this.live, viewer, quality, session, view),
                    "strike-live-read");
            reader.setDaemon(true);
            reader.start();
            session.drainQueue();
        } catch (InterruptedException e) {
            // A viewer thread told to stop ends its viewing like a closed connection.
            Thread.currentThread().interrupt();
        } finally {
            session.close();
            try {
                // The last viewer out stops the stream, unless another joined meanwhile.
                this.live.stopIfIdle(this.live.removeSubscriber(session, view));
            } catch (JSONException e) {
                AppLog.debug("LiveStream", "the live stream did not stop cleanly: " + e.getMessage());
            }
        }
    }
}
