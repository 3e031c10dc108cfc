package app.strike2;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.LiveStreamManager;
import app.bridge.LiveStreamSession;
import app.bridge.QualityRequestHandler;
import app.bridge.RecorderOffException;
import app.bridge.SessionHandle;
import app.camera.Device;
import app.report.StrikeReportService;
import app.report.ReportText;
import app.report.ReportBuilder;
import app.report.ReportSections;
import app.vehicle.BooleanProvider;
import app.vehicle.DaemonCallback;
import app.vehicle.DiagnosticTask;
import app.vehicle.RemoteHandler;
import app.vehicle.StartTimeoutTask;
import app.vehicle.VehicleStatus;
import app.lang.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/*
 * One background job, picked by mode: 0 opens a recording channel and replies
 * "starting", 1 confirms that a recording is active, 2 sends the live stream's
 * capabilities, 3 builds a report.
 */
public final class RecorderTask implements Runnable {
    /**
     * The meaning of each shared field depends on mode. Each constructor fixes mode so that run
     * can cast the fields back to the types that constructor took.
     */
    public final int mode;
    public final Object token, label, handler, attempt, owner;
    public final boolean flag;

    public RecorderTask(PeerSession owner, String label, Ref.LongRef attempt, UUID token, String handler, boolean flag) {
        mode = 0;
        this.owner = owner;
        this.label = label;
        this.attempt = attempt;
        this.token = token;
        this.handler = handler;
        this.flag = flag;
    }

    public RecorderTask(SessionHandle handler, boolean flag, PeerSession owner, String label, UUID token, Ref.LongRef attempt) {
        mode = 1;
        this.handler = handler;
        this.flag = flag;
        this.owner = owner;
        this.label = label;
        this.token = token;
        this.attempt = attempt;
    }

    public RecorderTask(StrikeReportService owner, ReportBuilder label, List handler, VehicleStatus attempt, boolean flag, JSONObject token) {
        mode = 3;
        this.owner = owner;
        this.label = label;
        this.handler = handler;
        this.attempt = attempt;
        this.flag = flag;
        this.token = token;
    }

    public RecorderTask(boolean flag, LiveStreamManager owner, RemoteHandler handler, Device attempt, LiveStreamSession token, String label) {
        mode = 2;
        this.flag = flag;
        this.owner = owner;
        this.handler = handler;
        this.attempt = attempt;
        this.token = token;
        this.label = label;
    }

    /**
     * Mode 3 and any unknown mode fall into the report branch. Any Throwable is rethrown
     * unchanged.
     */
    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0:
                    startRecording();
                    return;
                case 1:
                    confirmActive();
                    return;
                case 2:
                    sendCapabilities();
                    return;
                default: {
                    final StrikeReportService service = (StrikeReportService) owner;
                    final ReportBuilder builder = (ReportBuilder) label;
                    final List sections = (List) handler;
                    final VehicleStatus status = (VehicleStatus) attempt;
                    final boolean share = flag;
                    final JSONObject extras = (JSONObject) token;
                    String reportName;
                    byte[] reportBytes;
                    try {
                        Pair row;
                        try {
                            row = service.buildReport(builder, sections, status);
                        } catch (VirtualMachineError outOfMemory) {
                            builder.report.setLength(0);
                            builder.raw.clear();
                            builder.notesByReason.clear();
                            String sectionTitle;
                            synchronized (service.lock) {
                                List titles = ReportSections.sectionTitles;
                                int index = service.step;
                                String title = index >= 0 && index < titles.size() ? (String) titles.get(index) : null;
                                if (title == null) title = (String) titles.get(titles.size() - 1);
                                sectionTitle = title;
                            }
                            String memoryText = "Report ran out of memory at " + sectionTitle + "\n";
                            byte[] fallbackBytes = ReportText.zipEntries(Collections.singletonList(new Pair<>("report.txt", memoryText)));
                            row = new Pair<>(fallbackBytes, service.fileName(null));
                        }
                        reportBytes = (byte[]) row.first;
                        reportName = (String) row.second;
                        // Parsing a copy leaves the caller's extras object unchanged.
                        final JSONObject withApp = new JSONObject(extras.toString())
                            .put("app", service.version);
                        final String platform = (String) service.zoneSource.getValue();
                        final JSONObject withPlatform = withApp
                            .put("platform", x0.l_2.j0(platform, ' ', platform));
                        // Results are published in one locked block so readers see bytes, name and
                        // extras together. A sectionIndex equal to the title count marks every
                        // section done.
                        synchronized (service.lock) {
                            List titles = ReportSections.sectionTitles;
                            int index = service.step;
                            String title = index >= 0 && index < titles.size() ? (String) titles.get(index) : null;
                            if (title != null) builder.mark(title);
                            builder.stop();
                            service.reportBytes = reportBytes;
                            service.reportName = reportName;
                            service.extras = withPlatform;
                            service.savedLocation = null;
                            service.unsaved = false;
                            service.step = titles.size();
                            service.running = false;
                        }
                    } finally {
                        builder.stop();
                        synchronized (service.lock) {
                            // Runs on failure too. running is cleared only while this builder is
                            // still the current run, so a newer run is not marked stopped.
                            if (service.currentRun == builder) service.running = false;
                        }
                    }
                    // Delivery happens outside the lock, and only when sharing was asked for and
                    // the run was not cancelled.
                    if (share && !builder.cancelled) service.save(reportName, reportBytes);
                    return;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private final void startRecording() throws Exception {
        final PeerSession ps = (PeerSession) owner;
        final String id = (String) label;
        final Ref.LongRef generation = (Ref.LongRef) attempt;
        final UUID callId = (UUID) token;
        final String clipTitle = (String) handler;
        final boolean primary = flag;
        final Ref.BooleanRef pending = new Ref.BooleanRef();
        ps.callbacks.runIfAlive(ps.transport, new DiagnosticTask(ps, generation, pending, 7));
        // This return comes before the try below, so ps.state is not decremented on this path.
        if (!pending.element) {
            ps.transport.sendError(id, "unavailable");
            return;
        }
        try {
        ChannelReader me = new ChannelReader(ps, generation.element, callId);
        AutoCloseable channel;
        String reason;
        try {
            // attachChannel can raise RecorderOffException without declaring it.
            if (false) {
                throw (RecorderOffException) null;
            }
            channel = (AutoCloseable) ps.clock.attachChannel(clipTitle, primary,
                new DaemonCallback(1, me, ChannelReader.class, "send", "send([B)Z", 0, 0, 22),
                new BooleanProvider(ps, generation, 17));
            // If the channel opens but is not accepted, this reason is what the reply carries.
            reason = "unavailable";
        } catch (RecorderOffException recorderOff) {
            channel = null;
            reason = "recorder-off";
        } catch (Exception openError) {
            channel = null;
            reason = "unavailable";
        }

        final Ref.BooleanRef accepted = new Ref.BooleanRef();
        if (channel != null) ps.callbacks.runIfAlive(ps.transport, new app.camera.DiagnosticTask(ps, generation, channel, accepted, 3));
        // An opened channel that was not accepted is closed here, so it is not left open.
        if (!accepted.element && channel != null) channel.close();

        if (accepted.element) {
            // 60000 ms is a 60 s start timeout. It is kept only if the session is still on this
            // generation, not closing, and the reader is still open; otherwise it is cancelled at
            // once so it cannot fire on a newer session.
            ScheduledFuture future = WebRtcRuntime.scheduler
                .schedule(new StartTimeoutTask(ps, generation, me, 8),
                    60000L, TimeUnit.MILLISECONDS);
            synchronized (ps.stateLock) {
                if (ps.closing || ps.generation != generation.element || me.closed.get()) {
                    future.cancel(false);
                } else {
                    ps.timeoutTask = future;
                }
            }
            String callIdText = callId != null ? callId.toString() : null;
            JSONObject stats = ps.transport.stats.toJson();
            PhoneSession.sendStateReply$default(ps.transport, id, "starting", callIdText, null, null, null,
                stats == null ? new JSONObject() : stats, 112);
        } else {
            synchronized (ps.stateLock) {
                // Only the same generation is reset, so a newer start is left untouched.
                if (ps.generation == generation.element) {
                    ps.ended = false;
                    ps.callId = null;
                }
            }
            ps.transport.sendError(id, reason);
        }
        } finally {
            // This runs on every path after the try, including exceptions, and wakes every thread
            // waiting on stateLock.
            synchronized (ps.stateLock) {
                ps.state -= 1;
                ps.stateLock.notifyAll();
            }
        }

    }

    private final void confirmActive() {
        SessionHandle handle = (SessionHandle) handler;
        boolean primary = flag;
        PeerSession ps = (PeerSession) owner;
        String id = (String) label;
        UUID callId = (UUID) token;
        Ref.LongRef generation = (Ref.LongRef) attempt;

        boolean open;
        String reason;
        try {
            open = handle.stop(primary);
            reason = "unavailable";
        } catch (RecorderOffException recorderOff) { open = false; reason = "recorder-off"; } catch (Exception error) { open = false; reason = "unavailable"; }
        boolean current;
        synchronized (ps.stateLock) {
            Long lastGeneration = ps.lastGeneration;
            // Clears lastGeneration only if it still refers to this attempt.
            if (lastGeneration != null && lastGeneration.longValue() == generation.element) ps.lastGeneration = null;
            // The reply says "active" only if the stop call succeeded and the session still has
            // this generation, call id and handle.
            current = !ps.closing && ps.generation == generation.element
                && Intrinsics.areEqual(ps.callId, callId) && ps.closeable == handle;
        }

        if (open && current) {
            PhoneSession.sendStateReply$default(ps.transport, id, "active", callId.toString(), primary,
                null, null, null, 228);
        } else {
            ps.transport.sendError(id, reason);
        }

    }

    private final void sendCapabilities() throws JSONException {
        boolean liveQualityChange = flag;
        LiveStreamManager streamManager = (LiveStreamManager) owner;
        RemoteHandler remoteHandler = (RemoteHandler) handler;
        Device streamState = (Device) attempt;
        LiveStreamSession streamSession = (LiveStreamSession) token;
        String commandId = (String) label;

        try {
            if (liveQualityChange) {
                int bitrate;
                // The bitrate is read under the manager's lock.
                synchronized (streamManager.lock) {
                    bitrate = streamManager.currentBitrate;
                }
                String capabilities = new JSONObject().put("op", "capabilities")
                    .put("liveQualityChange", true).put("quality", streamState.label)
                    .put("bitrateBps", bitrate).toString();
                remoteHandler.sendText(capabilities);
                r0.n_2 listenerRef = new r0.n_2();
                QualityRequestHandler requestHandler = new QualityRequestHandler(streamManager,
                    listenerRef, streamSession, commandId, remoteHandler);
                remoteHandler.readFrames(requestHandler);
            } else {
                remoteHandler.readFrames(null);
            }

        } finally {
            // The session is closed on every path, including when sending or reading frames
            // throws.
            streamSession.close();
        }

    }

    /**
     * Rethrows any Throwable, checked or not, without wrapping it. The return type lets callers
     * write "throw rethrow(th)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
