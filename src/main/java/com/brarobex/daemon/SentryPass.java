// The parked sentry's pass, which the main loop runs once a pass (tickEvents) while smart surveillance is armed. The
// detector (the app's native library) looks at the camera's picture through a "detector" FrameSink; of what it finds,
// the best sighting that moved, is no vehicle parked in view and is as near as the proximity setting asks waits in the
// sentry's confirmation, and the next picture that sees it too confirms it. A confirmed sighting is an event: the
// event recorder flushes its clip from its buffered frames on, the clip's sidecar and hero picture are written beside
// it, and the red deterrent screen follows when the screen setting is on. Each sighting is a mark of the event; the
// event ends QUIET_MS after the last one.
package com.brarobex.daemon;

import android.os.SystemClock;

import app.camera.CameraView;
import app.camera.CopyFilter;
import app.camera.FrameBuffer;
import app.camera.FrameBus;
import app.camera.FrameSink;
import app.camera.ValueSet;
import app.device.SettingsStore;
import app.device2.RecordMode;
import app.events.DeterrentSpan;
import app.events.DeterrentStarter;
import app.events.Detection;
import app.events.DistanceOptions;
import app.events.EventDetail;
import app.events.EventMark;
import app.events.EventSession;
import app.events.SentryMonitor;
import app.events.Sighting;
import app.events.SurveillanceSettings;
import app.functions.HeadersBuilder;
import app.notice.NoticeStrings;
import app.notice.NoticeType;
import app.storage.ActiveClip;
import app.storage.ClipRecorder;
import app.strike2.CommonUtils;
import app.strike2.NetUtils;
import app.vehicle.ActionTask;
import app.vehicle.TaskRouter;

import com.brarobex.camera.SentryDetector;
import util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class SentryPass {
    // An event stays live this long after its last sighting; its clip is flushed at least FLUSH_MS from its start.
    private static final long QUIET_MS = 5000L;
    private static final long FLUSH_MS = 10000L;
    // A detection waits this long for the picture that confirms it.
    private static final long CONFIRM_MS = 3000L;
    private static final long DETERRENT_DELAY_MS = 1000L;
    // How much of its view's height a sighting fills at each distance level, nearest first (DistanceOptions), and
    // the least it must fill at each proximity setting (1 to 5).
    private static final float[] DISTANCES = {0.6f, 0.4f, 0.2f, 0.0f};
    private static final float[] PROXIMITY = {0.6f, 0.45f, 0.3f, 0.15f, 0.0f};

    private final FrameSink frames = new FrameSink(500L, 0x38);
    // The vehicles standing in view, which make no event.
    private final HeadersBuilder vehicles = new HeadersBuilder(5, (byte) 0);
    private final ScheduledExecutorService deterrents = Executors.newSingleThreadScheduledExecutor(runnable -> Strings.namedThread(runnable, "deterrent", true));
    private FrameBus bus;
    private FrameBuffer last;
    private boolean hadFrame;
    private long pendingAt;
    private long sightingAt;
    // The event's best detection, its clip once the recorder opened it, and what of it the sidecar holds.
    private Detection event;
    private File clipDir;
    private String clip;
    private int marksWritten;
    private byte[] heroWritten;

    SentryPass() {
        // The red screen marks its own end in the event.
        CameraDaemon.panel.releaseTask = new ActionTask(23, CameraDaemon.sentry);
    }

    void tick() {
        SentryMonitor sentry = CameraDaemon.sentry;
        FrameBus current = CameraDaemon.frameBus;
        boolean armed;
        synchronized (sentry) {
            armed = sentry.armed;
        }
        boolean watching = armed && CameraDaemon.surveillanceMode == RecordMode.SMART && current != null
                && !CameraDaemon.camera.isPanoramicPaused();
        if (this.bus != null && (!watching || this.bus != current)) {
            this.frames.stop(this.bus);
            this.bus = null;
            this.hadFrame = false;
        }
        long now = SystemClock.elapsedRealtime();
        if (watching && this.bus == null && this.frames.start(current)) {
            this.bus = current;
        }
        FrameBuffer frame;
        synchronized (this.frames.lock) {
            frame = this.frames.sessionBinding;
        }
        if (this.bus != null && frame != null && frame != this.last) {
            this.last = frame;
            if (!this.hadFrame) {
                this.hadFrame = true;
                CameraDaemon.log(" debug Sentry detector has a frame");
            }
            look(frame, now);
        }
        follow(sentry, watching, now);
    }

    // What the detector finds in one picture, and what the sentry makes of the best of it.
    private void look(FrameBuffer frame, long now) {
        float[] boxes = SentryDetector.detect(frame.data, frame.width, frame.height);
        List<Sighting> sightings = new ArrayList<>();
        for (int i = 0; i + 6 <= boxes.length; i += 6) {
            sightings.add(new Sighting(SentryDetector.LABELS[(int) boxes[i]], boxes[i + 1], (int) boxes[i + 2],
                    (int) boxes[i + 3], (int) boxes[i + 4], (int) boxes[i + 5]));
        }
        // The last picture is kept to see what moved since.
        FrameBuffer before = CameraDaemon.smartFrames.isEmpty() ? null : (FrameBuffer) CameraDaemon.smartFrames.get(0);
        CameraDaemon.smartFrames.clear();
        CameraDaemon.smartFrames.add(frame);
        Sighting best = CommonUtils.selectBestSighting(sightings, this.vehicles, new ValueSet(true, moved(before, frame)),
                frame.width, frame.height);
        this.vehicles.refreshVehicles(sightings, true);
        if (best == null) {
            return;
        }
        // A view is a quarter of the picture when the picture shows the four views.
        float share = best.height / (frame.height / (((CameraView) frame.cameraLayout).ordinal() <= 1 ? 2f : 1f));
        Integer proximity = x0.s_2.r(SettingsStore.getString("surveillance.proximity", SurveillanceSettings.getDefault("surveillance.proximity")));
        if (share < PROXIMITY[Math.max(1, Math.min(5, proximity != null ? proximity : 3)) - 1]) {
            return;
        }
        int level = 0;
        while (share < DISTANCES[level]) {
            level++;
        }
        String distance = DistanceOptions.VALID_DISTANCES.get(level);
        Detection detection = new Detection(best.label, best.confidence, NetUtils.renderSightingJpeg(frame, best),
                best.label, best.confidence, CommonUtils.zoneFor(frame, best), distance);
        SentryMonitor sentry = CameraDaemon.sentry;
        EventSession session = CameraDaemon.eventSession;
        if (session != null && session.live) {
            this.event = (Detection) new CopyFilter(1, detection).apply(this.event);
            CameraDaemon.smartEvent = this.event;
            CameraDaemon.smartDetections.add(detection);
            sentry.events.add(new EventMark(System.currentTimeMillis(), best.label, distance, 0));
            this.sightingAt = now;
            return;
        }
        Detection confirmed;
        long generation;
        synchronized (sentry) {
            Detection pending = sentry.confirmation.pending;
            if (pending == null || now - this.pendingAt > CONFIRM_MS) {
                sentry.confirmation.pending = detection;
                this.pendingAt = now;
                return;
            }
            sentry.confirmation.pending = null;
            confirmed = (Detection) new CopyFilter(1, detection).apply(pending);
            sentry.eventCount++;
            sentry.events.clear();
            sentry.events.add(new EventMark(System.currentTimeMillis(), best.label, distance, 0));
            generation = sentry.currentGeneration;
        }
        this.event = confirmed;
        this.clip = null;
        this.sightingAt = now;
        CameraDaemon.smartDetections.clear();
        CameraDaemon.smartDetections.add(detection);
        CameraDaemon.smartEvent = confirmed;
        CameraDaemon.eventSession = new EventSession(now + FLUSH_MS, true);
        CameraDaemon.log(" debug Sentry " + confirmed.label + " seen (" + distance + ", "
                + Math.round(confirmed.score * 100) + "%, " + (confirmed.regionDetail != null ? confirmed.regionDetail.label : "camera") + "); recording an event");
        if (SettingsStore.getBoolean("surveillance.screen", false)) {
            String message = SettingsStore.getString("surveillance.message", NoticeStrings.label(NoticeType.DETERRENT));
            Integer seconds = x0.s_2.r(SettingsStore.getString("surveillance.screenSeconds", SurveillanceSettings.getDefault("surveillance.screenSeconds")));
            this.deterrents.schedule(new DeterrentStarter(sentry, message, seconds != null ? seconds : 10, generation),
                    DETERRENT_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    // Ends an event gone quiet (or no longer watched), and keeps its clip's sidecar up to date.
    private void follow(SentryMonitor sentry, boolean watching, long now) {
        synchronized (sentry) {
            if (sentry.confirmation.pending != null && (!watching || now - this.pendingAt > CONFIRM_MS)) {
                sentry.confirmation.pending = null;
            }
        }
        EventSession session = CameraDaemon.eventSession;
        if (session != null && session.live && (!watching || now - this.sightingAt > QUIET_MS)) {
            session.end();
            CameraDaemon.smartEvent = null;
            CameraDaemon.log(" debug Sentry the event is over");
        }
        ClipRecorder recorder = CameraDaemon.clipRecorder;
        ActiveClip active = recorder != null && recorder.eventMode ? recorder.activeClip : null;
        if (this.event != null && this.clip == null && active != null) {
            this.clip = active.activeValue;
            this.clipDir = recorder.dir;
            this.marksWritten = 0;
            this.heroWritten = null;
        }
        if (this.clip != null && (sentry.events.size() != this.marksWritten || this.event.region != this.heroWritten)) {
            writeSidecar(sentry);
        }
    }

    // The clip's .json (what was seen, the marks, the deterrent's spans) and, when the best picture changed, its .jpg.
    private void writeSidecar(SentryMonitor sentry) {
        List<EventMark> marks = new ArrayList<>();
        List<DeterrentSpan> spans = new ArrayList<>();
        for (Object item : sentry.events) {
            EventMark mark = (EventMark) item;
            DeterrentSpan open = spans.isEmpty() ? null : spans.get(spans.size() - 1);
            if ("deterrent-on".equals(mark.seen)) {
                spans.add(new DeterrentSpan(mark.atMs, null));
            } else if ("deterrent-off".equals(mark.seen)) {
                if (open != null && open.endMs == null) {
                    spans.set(spans.size() - 1, new DeterrentSpan(open.startMs, mark.atMs));
                }
            } else {
                marks.add(mark);
            }
        }
        Detection best = this.event;
        byte[] hero = best.region != this.heroWritten ? best.region : null;
        Object written = new TaskRouter(0).apply(this.clipDir, this.clip, new EventDetail(best.label, best.score, marks,
                Collections.emptyList(), best.distance, best.regionDetail, spans), hero);
        if (written != null) {
            this.marksWritten = sentry.events.size();
            this.heroWritten = best.region;
        }
    }

    // Which of the 16 x 12 cells of the picture changed since the one before (a mean change of light over 8 of
    // 255); none without one before of the same size.
    static boolean[] moved(FrameBuffer before, FrameBuffer now) {
        boolean[] cells = new boolean[192];
        int cellWidth = now.width / 16;
        int cellHeight = now.height / 12;
        if (before == null || before.width != now.width || before.height != now.height || cellWidth == 0 || cellHeight == 0) {
            return cells;
        }
        long[] change = new long[192];
        for (int y = 0; y < cellHeight * 12; y++) {
            for (int x = 0; x < cellWidth * 16; x++) {
                int i = (y * now.width + x) * 4;
                change[y / cellHeight * 16 + x / cellWidth] += Math.abs(light(now.data, i) - light(before.data, i));
            }
        }
        for (int cell = 0; cell < 192; cell++) {
            cells[cell] = change[cell] > 8L * cellWidth * cellHeight;
        }
        return cells;
    }

    private static int light(byte[] rgba, int i) {
        return ((rgba[i] & 255) * 2 + (rgba[i + 1] & 255) * 5 + (rgba[i + 2] & 255)) / 8;
    }
}
