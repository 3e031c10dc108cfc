/*
 * Runs many unrelated one-argument callbacks through a single Function1 type, and the kind fixed
 * at construction picks the behaviour. invoke casts its argument and the held object to the types
 * that kind expects. Kind 10 passes JSON control requests to handleCommand, which reads and
 * changes the static state on CameraDaemon and answers with ok or error JSON. Kind 23 passes
 * encoded samples to enqueueFrame, which feeds a recorder's sample queue. Other kinds cover
 * turn-camera and live-view frames, storage recovery and fallback moves, notification bookkeeping,
 * reflective platform lookups, peer channel framing and HTTP settings requests, and invoke
 * rethrows every exception unchanged through sneakyThrow.
 */
package app.vehicle;

import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.os.PowerManager;
import android.os.SystemClock;

import com.brarobex.daemon.CameraDaemon;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.bridge.ClipStateException;
import app.bridge.HttpResponse;
import app.bridge.RemoteHub;
import app.bridge.ResponseFactory;
import app.camera.CameraConfig;
import app.camera.CameraEvents;
import app.camera.CameraGeometry;
import app.camera.CameraProfile;
import app.camera.CameraRequestHandler;
import app.camera.CameraSide;
import app.camera.CameraState;
import app.camera.CameraTask;
import app.camera.CropUtils;
import app.camera.Device;
import app.camera.OnceTokenReader;
import app.camera.FlipController;
import app.camera.FrameBus;
import app.camera.FrameUtil;
import app.camera.IntPair;
import app.camera.LensDefaults;
import app.camera.LensSession;
import app.camera.MediaRequestHandler;
import app.camera.PanoramicCamera;
import app.camera.ClipSourceFactory;
import app.camera.TurnCamera;
import app.device.SettingsStore;
import app.device2.AppContext;
import app.device2.ByteFormatter;
import app.device2.CardWatchdog;
import app.device2.DaemonAction;
import app.device2.DaemonClient;
import app.device2.ElapsedClock;
import app.vehicle.ElapsedRealtimeClock3;
import app.device2.EventDetailsLoader;
import app.device2.EventFilter;
import app.device2.EventLog;
import app.device2.InstallChecker;
import app.storage.VolumeListing;
import app.device2.Notifications;
import app.device2.PackagePaths;
import app.device2.ReportBody;
import app.device.StateSupplier;
import app.device2.SurveillanceServer;
import app.device2.Target;
import app.device2.TextPainter;
import app.device2.VehicleStateTracker;
import app.diagnostics.SignalTask;
import app.diagnostics.SortComparator;
import app.dispatch.ActionDispatcher;
import app.events.EventPatterns;
import app.events.EventStore;
import app.events.SentryMonitor;
import app.events.SurveillanceSettings;
import app.io.FileIo;
import app.locks.LockEntry;
import app.report.CameraLocks;
import app.report.EventRecord;
import app.report.FileRecord;
import app.report.ProbeResult;
import app.report.ReportMapper;
import app.storage.ClipLister;
import app.storage.ClipParser;
import app.storage.ClipRecorder;
import app.storage.ActiveClip;
import app.storage.ClipUtils;
import app.storage.ListingCacheEntry;
import app.storage.FileStore;
import app.storage.DriverUserStorage;
import app.storage.Sample;
import app.storage.FileClipStore;
import app.storage.FrameQueue;
import app.storage.FrameRequestResult;
import app.storage.Label;
import app.storage.LocalStorage;
import app.storage.Mp4Boxes;
import app.storage.NotificationClip;
import app.storage.StorageCardsKt;
import app.storage.StorageRegistry;
import app.storage.VideoEncoder;
import app.storage.VolumeListings;
import app.storage.Status;
import app.strike2.ChannelReader;
import app.strike2.CommandRunner;
import app.strike2.CommonUtils;
import app.report.NanoClock;
import app.strike2.NetUtils;
import app.strike2.PeerSession;
import app.strike2.ServiceHub;
import app.text.Strings;
import app.ui.ClipStreamer;
import app.ui.HomeScreen;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.call.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import net.Lines;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import system.PowerRails;

/**
 * One callback object whose behaviour is chosen only by kind. The other constructor arguments go
 * straight to the superclass, so two instances with different kinds but the same arguments behave
 * completely differently when invoked.
 */
public final class DaemonCallback extends r0.g_2 implements Function1 {
    /**
     * Selects the branch in invoke. Cases 0 to 28, 30 and 31 have their own code, and 29 or any
     * other value reaches the default branch, which serves settings requests. The field is final,
     * so an instance never changes role after construction.
     */
    public final int kind;

    /**
     * Forwards the first seven arguments to the superclass unchanged and keeps only kind here.
     * Callers must pass the kind that matches the held object, because each case casts that object
     * to its own type without checking.
     */
    public DaemonCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int flagsExtra, int kind) {
        super(arity, receiver, owner, name, signature, flags, flagsExtra);
        this.kind = kind;
    }

    /**
     * Answers one control request. It reads "cmd", runs the matching branch against CameraDaemon's
     * static state, and returns a JSONObject. optString yields "" for a missing key, so a request
     * without "cmd" matches no case and falls through to the "no command named" error. Most
     * branches catch nothing, so a JSONException from put or an IOException propagates to invoke,
     * which rethrows it.
     */
    private final Object handleCommand(Object input) throws IOException, JSONException {
        JSONObject request = (JSONObject) input;
        Intrinsics.checkNotNullParameter(request, "p0");
        // The daemon instance is used only to describe the cameras in the report and status
        // replies. Every other branch reads static fields on CameraDaemon.
        CameraDaemon daemon = (CameraDaemon) this.c;
        String cmd = request.optString("cmd");
        if (cmd != null) {
            switch (cmd) {
                case "power.parked":
                    // prepareParked runs first and sets parkedEntered on its own. The reply
                    // depends only on whether the overlay can be raised afterwards, so
                    // parkedEntered can be true even when the caller gets the "not ready" error.
                    if (CameraDaemon.parkedSupported && ReportBody.INSTANCE.prepareParked()) {
                        CameraDaemon.parkedEntered = true;
                    }
                    if (CameraDaemon.parkedSupported && CameraDaemon.overlay.tryRaise(new StateSupplier(29))) {
                        return Notifications.okJson();
                    }
                    return Notifications.errorJson("The parked display is not ready");
                case "turn.preview": {
                    TurnCamera turns = CameraDaemon.turnCamera();
                    FrameBus camera = CameraDaemon.frameBus;
                    String side = request.optString("side");
                    Intrinsics.checkNotNullExpressionValue(side, "optString(...)");
                    JSONArray box = request.optJSONArray("box");
                    // Counts as parked when the turn camera reports ready as exactly FALSE or the
                    // gear is "P". For example, ready null with gear "D" is not parked and yields
                    // "Put the car in P first".
                    boolean parked = Intrinsics.areEqual(turns.ready, Boolean.FALSE) || Intrinsics.areEqual(turns.gear, "P");
                    OnceTokenReader marker = turns.store;
                    // Uses the cached serial when present and otherwise reads the token file. Any
                    // non-null value means the feature has been switched off, whatever the text
                    // is.
                    String disabledReason = marker.cachedSerial;
                    if (disabledReason == null) {
                        disabledReason = marker.readToken(marker.baseFile);
                    }
                    String error;
                    // The checks run in a fixed order and the first failure wins, so a car that is
                    // not parked reports that before any camera problem is examined.
                    if (!parked) {
                        error = "Put the car in P first";
                    } else if (disabledReason != null) {
                        error = "Off until Strike or the car's software is updated because it did not work on two drives";
                    } else if (camera == null) {
                        error = "The camera is not open";
                    } else if (CameraGeometry.cameraRects(CameraSide.LEFT, camera.layout, camera.queueDepth) == null) {
                        error = "This camera has no side views";
                    } else {
                        error = null;
                    }
                    if (error == null) {
                        double[] crop = null;
                        // The box is optional. A missing box leaves crop null for
                        // ClipSourceFactory, but a box that CropUtils.parseBox rejects becomes an
                        // error and nothing is scheduled.
                        if (box != null) {
                            crop = CropUtils.parseBox(box);
                            if (crop == null) {
                                error = "The picture does not fit on the screen";
                            }
                        }
                        if (error == null) {
                            // Only the exact text "right" selects the right side. A missing side
                            // arrives as "" and so do any other values, and they all fall back to
                            // LEFT.
                            CameraSide cameraSide = side.equals("right") ? CameraSide.RIGHT : CameraSide.LEFT;
                            // Reads the stored turn-signal box through the sink with "" as the
                            // fallback. The sink is invoked with two arguments and its result is
                            // cast to String without a check.
                            String savedBox = (String) turns.sink.invoke("camera.turnSignalBox", "");
                            // The request is counted before the preview task is scheduled, so a
                            // "turn.place" that arrives before the phase reaches PREVIEW still
                            // finds requests above zero and is accepted.
                            turns.requests.incrementAndGet();
                            turns.scheduler.schedule(0L, new ClipSourceFactory((Object) turns, (Object) camera, (Object) cameraSide, (Object) crop, savedBox, 1));
                        }
                    }
                    JSONObject result = error != null ? Notifications.errorJson(error) : Notifications.okJson();
                    // The live thread is woken whether or not the preview was accepted. The
                    // notifyAll happens under liveLock, because calling it without holding the
                    // monitor throws IllegalMonitorStateException.
                    if (CameraDaemon.liveThread != null) {
                        Object liveLock = CameraDaemon.liveLock;
                        synchronized (liveLock) {
                            liveLock.notifyAll();
                        }
                    }
                    return result;
                }
                case "test.turn":
                    // Fetches the turn camera only to check that it is non-null. This command
                    // always answers with an error.
                    Intrinsics.checkNotNullParameter(CameraDaemon.turnCamera(), "turns");
                    return Notifications.errorJson("the test indicator needs the emulator's test data");
                case "turn.place": {
                    TurnCamera turns = CameraDaemon.turnCamera();
                    JSONArray box = request.optJSONArray("box");
                    String error;
                    // Placement is allowed while a preview is showing or while a preview request
                    // is still counted. A missing box and a box that parseBox cannot parse give
                    // the same error text.
                    if (turns.phase != CameraState.PREVIEW && turns.requests.get() == 0) {
                        error = "No preview is showing";
                    } else if (box != null) {
                        double[] crop = CropUtils.parseBox(box);
                        if (crop != null) {
                            turns.scheduler.schedule(0L, new JoinHelper(turns, crop, 10));
                            error = null;
                        } else {
                            error = "The picture does not fit on the screen";
                        }
                    } else {
                        error = "The picture does not fit on the screen";
                    }
                    if (error != null) {
                        return Notifications.errorJson(error);
                    }
                    JSONObject result = Notifications.okJson();
                    // Reads the turn camera again rather than reusing turns. The "paused" key
                    // appears only when a pending reason is set at that moment.
                    String pendingReason = CameraDaemon.turnCamera().pendingReason;
                    if (pendingReason != null) {
                        result.put("paused", pendingReason);
                    }
                    return result;
                }
                // Builds a diagnostic snapshot. It copies each static field into a local first, so
                // a value that changes during the build is read only once and stays the same
                // across the keys derived from it.
                case "report": {
                    CameraProfile profile = CameraDaemon.cameraProfile;
                    JSONArray cameras = daemon.describeCameras();
                    String probeReason = CameraDaemon.probeReason;
                    FlipController flipController = CameraDaemon.flipController;
                    CameraConfig config = flipController != null ? flipController.activeSettings : null;
                    JSONObject discovery = CameraDaemon.discovery;
                    String rest;
                    // rest joins the monitor's description and ReportBody's description with "; ",
                    // and it is left out entirely when the REST side is disabled.
                    if (CameraDaemon.restEnabled) {
                        rest = Strings.concat(CameraDaemon.restMonitor().describe(), "; ", ReportBody.describeRest());
                    } else {
                        rest = null;
                    }
                    String recordingCopy = CameraDaemon.recordingCopy();
                    FrameBus camera = CameraDaemon.frameBus;
                    JSONObject describeStats = camera != null ? camera.describeStats() : null;
                    Intrinsics.checkNotNullParameter(profile, "profile");
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("status", "ok");
                    jSONObject.put("profile", profile.label);
                    jSONObject.put("profileId", profile.id);
                    jSONObject.put("cameras", cameras);
                    // "probed" only tests that a reason exists, while "probeReason" also needs
                    // non-empty text. A reason of "" therefore gives probed true and no
                    // probeReason key.
                    jSONObject.put("probed", probeReason != null);
                    if (probeReason != null && probeReason.length() != 0) {
                        jSONObject.put("probeReason", probeReason);
                    }
                    // The road, layout, geometry-source and backend keys need an active
                    // FlipController configuration. Without one they are omitted rather than sent
                    // as null.
                    if (config != null) {
                        jSONObject.put("road", config.tag + " id=" + config.cameraId + " " + config.previewWidth + "x" + config.previewHeight);
                        jSONObject.put("cameraLayout", CameraGeometry.layoutName(config.layout));
                        jSONObject.put("geometrySource", AppContext.geometrySource(config, profile, probeReason));
                        String lowerCase = config.backend.name().toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        jSONObject.put("backend", lowerCase);
                    }
                    jSONObject.put("stack", LensDefaults.describe());
                    ConcurrentHashMap listeners = CameraEvents.listeners;
                    String events;
                    // With no listeners the "events" key is left out. Otherwise the listener
                    // entries are ordered by SortComparator(1) and given, with ", " as the
                    // separator and StrikeMapper(14) for each entry, to the helper that produces
                    // the text.
                    if (listeners.isEmpty()) {
                        events = null;
                    } else {
                        Set entries = listeners.entrySet();
                        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
                        events = e0.m_2.T(e0.m_2.f0(entries, new SortComparator(1)), ", ", null, null, new StrikeMapper(14), 30);
                    }
                    if (events != null) {
                        jSONObject.put("events", events);
                    }
                    if (rest != null) {
                        jSONObject.put("rest", rest);
                    }
                    if (recordingCopy != null) {
                        jSONObject.put("recordingCopy", recordingCopy);
                    }
                    if (describeStats != null) {
                        jSONObject.put("timings", describeStats);
                    }
                    if (discovery != null) {
                        jSONObject.put("discovery", discovery);
                    }
                    // The turn camera's JSON is added last. put returns the same object, so the
                    // reply is the fully populated jSONObject.
                    JSONObject put = jSONObject.put("turnCamera", CameraDaemon.turnCamera().toJson());
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    return put;
                }
                case "status": {
                    ClipRecorder clipRecorder = CameraDaemon.clipRecorder;
                    SentryMonitor sentry = CameraDaemon.sentry;
                    JSONObject okJson = Notifications.okJson();
                    okJson.put("cameras", daemon.describeCameras());
                    if (CameraDaemon.camerasReason.length() > 0) {
                        okJson.put("camerasReason", CameraDaemon.camerasReason);
                    }
                    boolean recording;
                    // "recording" needs the recorder's flag and also an active clip with a
                    // non-null value. A recorder that is running but has not yet opened a clip
                    // reports false.
                    if (clipRecorder != null && clipRecorder.recording) {
                        ActiveClip clipState = clipRecorder.activeClip;
                        recording = (clipState != null ? clipState.activeValue : null) != null;
                    } else {
                        recording = false;
                    }
                    okJson.put("recording", recording);
                    Object clip;
                    // JSONObject.NULL is used instead of null because org.json's put with a null
                    // value removes the key, and clients would then not see "clip" at all.
                    if (clipRecorder != null) {
                        ActiveClip clipState = clipRecorder.activeClip;
                        clip = clipState != null ? clipState.activeValue : null;
                        if (clip == null) {
                            clip = JSONObject.NULL;
                        }
                    } else {
                        clip = JSONObject.NULL;
                    }
                    okJson.put("clip", clip);
                    long clipMs = 0L;
                    ActiveClip currentClip = clipRecorder == null ? null : clipRecorder.activeClip;
                    if (currentClip != null) {
                        // The elapsed time counts from the start of the look-back window, measured
                        // with the recorder's own clock. With now 10000, startMs 8000 and
                        // lookbackMs 3000 it gives 10000 - 5000 = 5000 ms. A negative value, which
                        // the clocks can produce, is clamped to 0.
                        clipMs = ((Number) clipRecorder.clock.invoke()).longValue() - (currentClip.startMs - currentClip.lookbackMs);
                        if (clipMs < 0L) {
                            clipMs = 0L;
                        }
                    }
                    okJson.put("clipMs", clipMs);
                    okJson.put("clips", CameraDaemon.clipCount);
                    File clipsDir = CameraDaemon.configuredDir("storage.clipsDir");
                    // A directory counts as held when either watchdog holds it. A directory key
                    // that is not configured reports false rather than null.
                    okJson.put("clipsHeld", clipsDir != null && (CameraDaemon.cardWatchdog.holds(clipsDir) || CameraDaemon.fallbackWatchdog.holds(clipsDir)));
                    File eventsDir = CameraDaemon.configuredDir("surveillance.eventsDir");
                    okJson.put("eventsHeld", eventsDir != null && (CameraDaemon.cardWatchdog.holds(eventsDir) || CameraDaemon.fallbackWatchdog.holds(eventsDir)));
                    okJson.put("cardReplug", false);
                    Target target = CameraDaemon.writeTarget;
                    Object writing;
                    String mode;
                    // The write mode is sent as its lower-case enum name, or as JSON null when no
                    // write target exists.
                    if (target != null && (mode = target.mode.name()) != null) {
                        writing = mode.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(writing, "toLowerCase(...)");
                    } else {
                        writing = JSONObject.NULL;
                    }
                    okJson.put("writing", writing);
                    String sentryState = CameraDaemon.sentryState.name().toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(sentryState, "toLowerCase(...)");
                    okJson.put("sentry", sentryState);
                    okJson.put("sentryReason", CameraDaemon.sentryReason);
                    VehicleStateTracker tracker = CameraDaemon.vehicle;
                    VehicleStatus status = tracker.current();
                    Object accOn;
                    // An unknown ignition state, whether there is no status or its field is null,
                    // becomes JSON null so that the key stays present.
                    if (status == null || (accOn = status.ignitionOn) == null) {
                        accOn = JSONObject.NULL;
                    }
                    okJson.put("accOn", accOn);
                    okJson.put("armed", sentry != null && sentry.armed);
                    okJson.put("confirming", sentry != null && sentry.confirmation.pending != null);
                    okJson.put("events", sentry != null ? sentry.eventCount : 0);
                    okJson.put("deterrent", CameraDaemon.overlay.raised != null);
                    okJson.put("rails", ReportBody.rails);
                    boolean surveillanceEnabled = SettingsStore.getBoolean("surveillance.enabled", false);
                    String armMode = SettingsStore.getString("surveillance.arm", SurveillanceSettings.getDefault("surveillance.arm"));
                    VehicleStatus current = tracker.current();
                    PowerManager.WakeLock wakeLock = ReportBody.wakeLock;
                    boolean awake = wakeLock != null && wakeLock.isHeld();
                    // bootReady is true when any one condition holds: surveillance is off, the
                    // wake lock is held, ignition is on, a known gear other than P is engaged, or
                    // arm mode is "lock" with the doors reported unlocked. For example,
                    // surveillance on, no wake lock, ignition false, gear P, mode "lock" and doors
                    // unlocked gives true.
                    okJson.put("bootReady", !surveillanceEnabled || awake
                            || (current != null && Intrinsics.areEqual(current.ignitionOn, Boolean.TRUE))
                            || (current != null && current.gear != null && !Intrinsics.areEqual(current.gear, "P"))
                            || (armMode.equals("lock") && current != null && Intrinsics.areEqual(current.doorsLocked, Boolean.FALSE)));
                    LensSession lensSession = CameraDaemon.lensSession;
                    okJson.put("live", lensSession.active);
                    okJson.put("liveView", lensSession.side.label);
                    // Uses elapsedRealtime on both sides, so uptime is not affected by wall-clock
                    // changes and keeps counting through deep sleep.
                    okJson.put("uptimeMs", SystemClock.elapsedRealtime() - CameraDaemon.startedAt);
                    String apkPath = CameraDaemon.overlay.lastReason;
                    if (apkPath != null) {
                        okJson.put("apk", apkPath);
                    }
                    String librariesPath = CameraDaemon.librariesPath;
                    if (librariesPath != null) {
                        okJson.put("libraries", librariesPath);
                    }
                    FrameBus frameBus = CameraDaemon.frameBus;
                    // "frames" is sent as 0 when no frame bus exists, while "timings" is left out
                    // in that case.
                    okJson.put("frames", frameBus != null ? frameBus.lastFrameSeen : 0L);
                    FrameBus frameBus2 = CameraDaemon.frameBus;
                    if (frameBus2 != null) {
                        okJson.put("timings", frameBus2.describeStats());
                    }
                    okJson.put("turnCamera", CameraDaemon.turnCamera().toJson());
                    FlipController flipController = CameraDaemon.flipController;
                    if (flipController != null) {
                        CameraConfig cameraConfig = flipController.activeSettings;
                        if (cameraConfig != null) {
                            okJson.put("cameraLayout", CameraGeometry.layoutName(cameraConfig.layout)).put("cameraId", cameraConfig.cameraId);
                        }
                    }
                    FlipController flipController2 = CameraDaemon.flipController;
                    if (flipController2 != null) {
                        // Reports true when any one of the three flip flags is set on the
                        // controller.
                        okJson.put("cameraRefusedSkipped", flipController2.startsCorrected || flipController2.flipPending || flipController2.flipDone);
                    }
                    // The "camera" object needs both a frame bus and a crop. Its width and height
                    // come from the crop pair and its layout from the bus.
                    IntPair crop = frameBus2 != null ? frameBus2.crop : null;
                    if (frameBus2 != null && crop != null) {
                        JSONObject cameraJson = new JSONObject();
                        cameraJson.put("width", crop.first);
                        cameraJson.put("height", crop.second);
                        cameraJson.put("cameraLayout", CameraGeometry.layoutName(frameBus2.layout));
                        okJson.put("camera", cameraJson);
                    }
                    return okJson;
                }
                case "live.start": {
                    // The view text goes through the side lookup. An absent "view" arrives as "",
                    // and the lookup decides what that means.
                    CameraDaemon.liveView = CameraSide.LOOKUP.parse(request.optString("view"));
                    int bitrate = request.optInt("bitrateBps", 1500000);
                    Integer supported = null;
                    // Only bitrates that exactly equal one offered by a Device entry are accepted.
                    // A request of 2000000 with no matching entry falls back to 1500000, the same
                    // value used when the key is missing.
                    for (Object entry : Device.all) {
                        if (((Device) entry).bitrate == bitrate) {
                            supported = bitrate;
                            break;
                        }
                    }
                    CameraDaemon.liveBitrate = supported != null ? supported.intValue() : 1500000;
                    // The request flags are set before the live thread is woken, so a thread
                    // waiting on liveLock sees the new bitrate, view and audio choice when it
                    // runs.
                    CameraDaemon.liveRequested = true;
                    CameraDaemon.liveAudio = request.optBoolean("audio", false);
                    if (CameraDaemon.liveThread != null) {
                        Object liveLock = CameraDaemon.liveLock;
                        synchronized (liveLock) {
                            liveLock.notifyAll();
                        }
                    }
                    return Notifications.okJson();
                }
                case "turn.stop": {
                    TurnCamera turns = CameraDaemon.turnCamera();
                    // Stopping is scheduled on the turn camera's scheduler with no delay, so it
                    // runs in order after any preview or placement task already queued there.
                    turns.scheduler.schedule(0L, new CameraTask(turns, 3));
                    return Notifications.okJson();
                }
                case "shutdown":
                    // The running flag is cleared before the shutdown thread starts, and the ok
                    // reply is returned at once without waiting for that thread.
                    CameraDaemon.running = false;
                    new Thread(new org.webrtc.c_2(11), "shutdown").start();
                    return Notifications.okJson();
                case "acc":
                    // A request without "on" reports false, because optBoolean defaults to false.
                    CameraDaemon.accPower.report(request.optBoolean("on"));
                    return Notifications.okJson();
                case "vehicle": {
                    VehicleStateTracker tracker = CameraDaemon.vehicle;
                    // Each field is filled only when its key is present. A missing key stays null,
                    // meaning unknown, rather than false or "".
                    String gear = request.has("gear") ? request.optString("gear") : null;
                    Boolean on = request.has("on") ? Boolean.valueOf(request.optBoolean("on")) : null;
                    Boolean locked = request.has("locked") ? Boolean.valueOf(request.optBoolean("locked")) : null;
                    VehicleStatus reported = new VehicleStatus(null, null, null, null, null, gear, on, locked);
                    synchronized (tracker) {
                        long now = ((Number) tracker.clock.invoke()).longValue();
                        tracker.reported = reported;
                        tracker.reportedAt = now;
                        Number lastChangeAt = tracker.lastChangeAt;
                        // Gives -1 when no change has been recorded yet. For example, with
                        // lastChangeAt 100000 a report at now 115000 gives 15000 and is only
                        // stored, while one at 120000 gives 20000 and is published. A negative
                        // difference from a clock that went backwards also publishes.
                        long sinceChange = lastChangeAt != null ? now - lastChangeAt.longValue() : -1L;
                        // Reports within 20 s of the last change are only remembered, not published.
                        if (lastChangeAt == null || sinceChange < 0L || sinceChange >= 20000L) {
                            tracker.changeCount += 1L;
                            tracker.publish(reported, now);
                        }
                    }
                    // Runs after the tracker lock is released, so refreshState can read the
                    // tracker without this branch still holding its monitor.
                    CameraDaemon.refreshState();
                    // The reply comes from current() rather than the report, so a report that was
                    // held back inside the 20 s window can differ from what is echoed.
                    VehicleStatus current = tracker.current();
                    JSONObject result = Notifications.okJson();
                    Object vehicleJson;
                    if (current == null) {
                        vehicleJson = JSONObject.NULL;
                    } else {
                        vehicleJson = new JSONObject().put("on", current.ignitionOn).put("gear", current.gear).put("locked", current.doorsLocked);
                    }
                    JSONObject withVehicle = result.put("vehicle", vehicleJson);
                    Intrinsics.checkNotNullExpressionValue(withVehicle, "put(...)");
                    // liveAudio is true only when live view is requested, audio was asked for, and
                    // a capture track actually exists.
                    JSONObject withAudio = withVehicle.put("liveAudio",
                            CameraDaemon.liveRequested && CameraDaemon.liveAudio && CameraDaemon.audioCapture.track != null);
                    ClipRecorder clipRecorder = CameraDaemon.clipRecorder;
                    JSONObject withStorage = withAudio.put("storageWaiting", clipRecorder != null && clipRecorder.storageWaiting);
                    Intrinsics.checkNotNull(withStorage);
                    return withStorage;
                }
                // Extends or gives up a recovery lease for one card. The mounted card ids are
                // rebuilt and the mount table is pruned to them on every call, so leases for
                // removed cards disappear even when the uuid does not match.
                case "storage.recovery.keep": {
                    JSONObject okJson = Notifications.okJson();
                    CardWatchdog cardWatchdog = CameraDaemon.cardWatchdog;
                    String uuid = request.optString("uuid");
                    Intrinsics.checkNotNullExpressionValue(uuid, "optString(...)");
                    boolean held = false;
                    synchronized (cardWatchdog.lock) {
                        Iterable cards = (Iterable) cardWatchdog.mountedCards.invoke();
                        ArrayList ids = new ArrayList<>();
                        for (File card : (Iterable<File>) cards) {
                            // Cards whose normalized path is null are skipped, so they cannot keep
                            // table entries alive.
                            String id = CardWatchdog.normalizedPath(card);
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                        Set present = e0.m_2.m0(ids);
                        cardWatchdog.mountTable.pruneKeys(present);
                        // The lease is extended only for a card that is still recovering, still
                        // mounted and owns the active entry. The new expiry is the table clock
                        // plus 60000 ms, so a clock at 500000 gives 560000. A recovering, mounted
                        // card that does not own the entry changes nothing.
                        if (cardWatchdog.recovering.contains(uuid) && present.contains(uuid)) {
                            AccessHolder mountTable = cardWatchdog.mountTable;
                            LockEntry entry = mountTable.getActiveEntry();
                            if (entry != null && ((String) entry.owner).equals(uuid)) {
                                entry.expiresAt = ((Number) ((Function0) mountTable.source).invoke()).longValue() + 60000L;
                                held = true;
                            }
                        } else {
                            // When the card is no longer recovering or no longer mounted, the
                            // table state is cleared only if this uuid owns it. Another card's
                            // lease is left alone.
                            AccessHolder mountTable = cardWatchdog.mountTable;
                            LockEntry state = (LockEntry) mountTable.state;
                            if (Intrinsics.areEqual(state != null ? (String) state.owner : null, uuid)) {
                                mountTable.state = null;
                            }
                        }
                    }
                    // "held" is true only when the lease was extended. Clients treat false as
                    // losing the card.
                    JSONObject put = okJson.put("held", held);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    return put;
                }
                // Picks at most one card to start recovery on. Mounted card files are grouped by
                // normalized id, the null-id group is dropped, and the table is pruned to the
                // remaining ids, all under the watchdog lock.
                case "storage.recovery.begin": {
                    JSONObject okJson = Notifications.okJson();
                    CardWatchdog cardWatchdog = CameraDaemon.cardWatchdog;
                    DaemonAction fileFilter = new DaemonAction(4);
                    String chosen = null;
                    synchronized (cardWatchdog.lock) {
                        Iterable cards = (Iterable) cardWatchdog.mountedCards.invoke();
                        // LinkedHashMap keeps the order returned by mountedCards, so candidates
                        // are tried in mount order and the first one that qualifies wins.
                        LinkedHashMap byId = new LinkedHashMap<>();
                        for (Object card : cards) {
                            String id = CardWatchdog.normalizedPath((File) card);
                            Object group = byId.get(id);
                            if (group == null) {
                                group = new ArrayList<>();
                                byId.put(id, group);
                            }
                            ((List) group).add(card);
                        }
                        LinkedHashMap known = new LinkedHashMap<>();
                        for (Map.Entry entry : (Set<Map.Entry>) byId.entrySet()) {
                            if ((String) entry.getKey() != null) {
                                known.put(entry.getKey(), entry.getValue());
                            }
                        }
                        AccessHolder mountTable = cardWatchdog.mountTable;
                        Iterable knownIds = known.keySet();
                        Intrinsics.checkNotNullParameter(knownIds, "<this>");
                        ArrayList ids = new ArrayList<>();
                        for (Object id : knownIds) {
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                        mountTable.pruneKeys(e0.m_2.m0(ids));
                        // No card is chosen while a pending path exists. The reply then carries a
                        // null uuid even if cards qualify.
                        if (cardWatchdog.pendingPath == null) {
                            candidates:
                            for (Map.Entry entry : (Set<Map.Entry>) known.entrySet()) {
                                String key = (String) entry.getKey();
                                List files = (List) entry.getValue();
                                if (key != null && cardWatchdog.recovering.contains(key)) {
                                    // A card with any queued file whose normalized path equals its
                                    // id is skipped. The labeled continue moves on to the next
                                    // card rather than the next queued file.
                                    for (File queued : (ConcurrentHashMap.KeySetView<File, ?>) cardWatchdog.queued) {
                                        if (Intrinsics.areEqual(CardWatchdog.normalizedPath(queued), key)) {
                                            continue candidates;
                                        }
                                    }
                                    if ((Boolean) cardWatchdog.isBlocked.invoke(key)) {
                                        continue;
                                    }
                                    // Every file of the card must pass the DaemonAction(4) filter.
                                    // One rejected file skips the whole card.
                                    for (Object file : files) {
                                        if (!(Boolean) fileFilter.invoke(file)) {
                                            continue candidates;
                                        }
                                    }
                                    // tryAcquire is the final gate. A card that passes every check
                                    // but cannot take the lock is skipped, and the loop tries the
                                    // next one.
                                    if (cardWatchdog.mountTable.tryAcquire(key)) {
                                        chosen = key;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    JSONObject put = okJson.put("uuid", chosen == null ? JSONObject.NULL : chosen);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    return put;
                }
                case "volumes": {
                    // The listing result has three expected shapes. A Label carries listing text,
                    // SECONDARY answers ok with no listing, and TERTIARY answers with an error.
                    // Any other Status throws NoWhenBranchMatchedException out of invoke.
                    Status readVolumeListing = VolumeListings.volumeReader.resolveVolumes(VolumeListing.LISTER);
                    if (readVolumeListing instanceof Label) {
                        JSONObject put = Notifications.okJson().put("listing", ((Label) readVolumeListing).value);
                        Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                        return put;
                    }
                    if (readVolumeListing.equals(DriverUserStorage.SECONDARY)) {
                        return Notifications.okJson();
                    }
                    if (!readVolumeListing.equals(DriverUserStorage.TERTIARY)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    return Notifications.errorJson("the storage volumes were not read here");
                }
                case "live.stop":
                    CameraDaemon.liveRequested = false;
                    CameraDaemon.liveAudio = false;
                    return Notifications.okJson();
                case "storage.recovery.end": {
                    CardWatchdog cardWatchdog = CameraDaemon.cardWatchdog;
                    String uuid = request.optString("uuid");
                    Intrinsics.checkNotNullExpressionValue(uuid, "optString(...)");
                    // Clears the lease only when this uuid owns it, so ending a recovery the
                    // caller does not hold leaves another card's lease intact.
                    synchronized (cardWatchdog.lock) {
                        AccessHolder mountTable = cardWatchdog.mountTable;
                        LockEntry state = (LockEntry) mountTable.state;
                        if (Intrinsics.areEqual(state != null ? (String) state.owner : null, uuid)) {
                            mountTable.state = null;
                        }
                    }
                    // Offered after the lock is released and even when nothing was cleared, so
                    // whatever waits on wakeSlot re-examines the cards either way.
                    cardWatchdog.wakeSlot.offer(Unit.INSTANCE);
                    return Notifications.okJson();
                }
                default:
                    break;
            }
        }
        // Unknown and missing commands both land here. The raw "cmd" text is echoed, and a missing
        // key gives an empty name.
        return Notifications.errorJson("no command named " + request.optString("cmd"));
    }

    /**
     * Hands one encoded sample to the recorder. When not recording, the sample's buffer is
     * returned through preBuffer straight away. When recording, the queue lock decides between
     * accepting, dropping, or dropping and asking for a key frame. Only accepted samples keep
     * their buffer, so every other path must release frame.data.
     */
    private final Object enqueueFrame(Object input) {
        Sample frame = (Sample) input;
        Intrinsics.checkNotNullParameter(frame, "p0");
        ClipRecorder clipRecorder = (ClipRecorder) this.c;
        if (!clipRecorder.recording) {
            app.buffer.LockEntry preBuffer = clipRecorder.preBuffer;
            if (preBuffer != null) {
                preBuffer.release(frame.data);
            }
        } else {
            FrameQueue frameQueue = clipRecorder.sampleQueue;
            FrameRequestResult frameRequestResult;
            synchronized (frameQueue) {
                // Remembers the latest non-zero wall-clock stamp, including stamps on frames that
                // are later dropped, so the next accepted frame without its own stamp can borrow
                // it.
                if (frame.wallClockMs != 0L) {
                    frameQueue.lastTime = frame.wallClockMs;
                }
                // ready means a frame was lost and the queue is waiting for a sync sample. Until
                // one arrives, every non-sync sample is counted and dropped, because it would
                // decode against a missing reference.
                if (frameQueue.ready && !ClipUtils.isSyncSample(frame)) {
                    frameQueue.lastCount += 1L;
                    frameRequestResult = FrameRequestResult.DROPPED;
                } else {
                    long lastTime = frameQueue.lastTime;
                    // A sample with no wall-clock time is copied with the remembered stamp. The
                    // original sample object is left unchanged.
                    Sample adjusted = lastTime != 0L && frame.wallClockMs == 0L
                            ? new Sample(frame.data, frame.size, frame.timeUs, frame.flags, frame.tag, frame.id, lastTime) : frame;
                    if (frameQueue.queue.offer(adjusted)) {
                        // A successful offer ends the wait for a sync sample and clears the
                        // borrowed stamp, so later frames cannot reuse it.
                        frameQueue.ready = false;
                        frameQueue.lastTime = 0L;
                        frameRequestResult = FrameRequestResult.ACCEPTED;
                    } else {
                        frameQueue.lastCount += 1L;
                        // Only the first failed offer after an accept asks for a key frame. Later
                        // failures only drop. For example: frame A fails and gives
                        // REQUEST_KEY_FRAME, non-sync frame B gives DROPPED, and sync frame C with
                        // room gives ACCEPTED.
                        boolean wasReady = frameQueue.ready;
                        frameQueue.ready = true;
                        if (!wasReady) {
                            frameRequestResult = FrameRequestResult.REQUEST_KEY_FRAME;
                        } else {
                            frameRequestResult = FrameRequestResult.DROPPED;
                        }
                    }
                }
            }
            if (frameRequestResult != FrameRequestResult.ACCEPTED) {
                app.buffer.LockEntry preBuffer = clipRecorder.preBuffer;
                if (preBuffer != null) {
                    preBuffer.release(frame.data);
                }
                if (frameRequestResult == FrameRequestResult.REQUEST_KEY_FRAME) {
                    VideoEncoder videoEncoder = clipRecorder.activeEncoder;
                    if (videoEncoder != null) {
                        videoEncoder.requestKeyframe();
                    }
                }
                // lastCount is never reset here, so warnings appear at drop 1 and then at drops
                // 30, 60, 90 and so on.
                long dropped = clipRecorder.sampleQueue.lastCount;
                if (dropped == 1L || dropped % 30 == 0L) {
                    String message = "skipped " + dropped + " encoded frames; the recording writer is behind";
                    Intrinsics.checkNotNullParameter(message, "message");
                    String line = Strings.concat(System.currentTimeMillis(), " warn Recorder ", message);
                    System.out.println((Object) line);
                    System.out.flush();
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Dispatches on kind. Each case validates and casts its input, and some inputs are cast
     * without a null check. Everything thrown inside, checked or not, is caught and rethrown
     * unchanged, so callers of this Function1 see the original exception type.
     */
    @Override
    public final Object invoke(Object input) {
        try {
            // z is read only by kind 22, where it becomes the result after a failed chunk write.
            boolean z = true;
            switch (this.kind) {
                // Kind 0 submits the runnable to the held executor and returns without waiting for
                // it to run.
                case 0: {
                    Runnable runnable = (Runnable) input;
                    ((ExecutorService) this.c).execute(runnable);
                    return Unit.INSTANCE;
                }
                case 1: {
                    String key = (String) input;
                    Intrinsics.checkNotNullParameter(key, "p0");
                    // Kind 1 is a plain map lookup. An unknown key returns null, and a non-String
                    // value would fail the cast.
                    return (String) ((Map) this.c).get(key);
                }
                case 2: {
                    Function0 task = (Function0) input;
                    Intrinsics.checkNotNullParameter(task, "p0");
                    // Kinds 2, 3 and 5 are identical. Each queues the task on the held frame bus
                    // and returns whatever enqueue returns.
                    return ((FrameBus) this.c).enqueue(task);
                }
                case 3: {
                    Function0 task = (Function0) input;
                    Intrinsics.checkNotNullParameter(task, "p0");
                    return ((FrameBus) this.c).enqueue(task);
                }
                // Kind 4 detaches a preview texture under the camera lock. It returns TRUE only
                // when the camera is not stopping, a camera object exists and the texture is the
                // current one. Otherwise it returns FALSE and leaves the state unchanged.
                case 4: {
                    SurfaceTexture surfaceTexture = (SurfaceTexture) input;
                    Intrinsics.checkNotNullParameter(surfaceTexture, "p0");
                    PanoramicCamera panoramicCamera = (PanoramicCamera) this.c;
                    synchronized (panoramicCamera.lock) {
                        if (!panoramicCamera.stopping) {
                            Object cameraObject = panoramicCamera.cameraObject;
                            if (cameraObject != null && panoramicCamera.previewTexture == surfaceTexture) {
                                // The preview callback is stopped before the texture is removed,
                                // so no frame is delivered to a texture that is being detached.
                                panoramicCamera.stopPreviewCallback(cameraObject);
                                try {
                                    // Removal goes through reflection, and only while the texture
                                    // is attached. A refused call or a reflective failure returns
                                    // FALSE and keeps textureAttached and previewTexture as they
                                    // were, so a later call can retry.
                                    if (panoramicCamera.textureAttached && !panoramicCamera.invokeTextureMethod(cameraObject, "rmTexture", surfaceTexture)) {
                                        return Boolean.FALSE;
                                    }
                                } catch (ReflectiveOperationException unused) {
                                    return Boolean.FALSE;
                                }
                                panoramicCamera.textureAttached = false;
                                panoramicCamera.previewTexture = null;
                                return Boolean.TRUE;
                            }
                        }
                    }
                    return Boolean.FALSE;
                }
                case 5: {
                    Function0 task = (Function0) input;
                    Intrinsics.checkNotNullParameter(task, "p0");
                    return ((FrameBus) this.c).enqueue(task);
                }
                // Kind 6 forwards one encoded sample to the live session's store. Codec
                // configuration is sent ahead of frames with type 2, and frames go with type 1 for
                // key frames and 0 otherwise.
                case 6: {
                    Sample frame = (Sample) input;
                    Intrinsics.checkNotNullParameter(frame, "p0");
                    LensSession lensSession = (LensSession) this.c;
                    VideoEncoder videoEncoder = lensSession.renderer;
                    MediaFormat mediaFormat = videoEncoder != null ? videoEncoder.outputFormat : null;
                    // Bit 0 of the sample flags marks a key frame, the same bit MediaCodec uses
                    // for BUFFER_FLAG_KEY_FRAME.
                    int key = (frame.flags & 1) != 0 ? 1 : 0;
                    lensSession.lastUpdate += 1L;
                    // Counts every frame and logs only the first, giving its size once per
                    // session.
                    if (lensSession.lastUpdate == 1L) {
                        String message = "first live frame, " + frame.data.length + " bytes";
                        Intrinsics.checkNotNullParameter(message, "message");
                        String line = Strings.concat(System.currentTimeMillis(), " debug Live ", message);
                        System.out.println((Object) line);
                        System.out.flush();
                    }
                    // Configuration is attempted on every frame until it has been sent once, and
                    // after that only on key frames. If the encoder has no output format yet,
                    // config stays null, paused stays false, and the next frame tries again.
                    if (key != 0 || !lensSession.paused) {
                        byte[] formatBuffer = FrameUtil.getFormatBuffer(mediaFormat, "csd-0");
                        byte[] formatBuffer2 = FrameUtil.getFormatBuffer(mediaFormat, "csd-1");
                        byte[] config;
                        // Both csd-0 and csd-1 are passed through FrameUtil.ensureAnnexB. csd-1 is
                        // combined into config only when csd-0 is non-empty, so an empty csd-0
                        // sends no configuration at all.
                        if (formatBuffer != null && formatBuffer.length != 0) {
                            config = FrameUtil.ensureAnnexB(formatBuffer);
                            if (formatBuffer2 != null && formatBuffer2.length != 0) {
                                config = e0.k_2.F(config, FrameUtil.ensureAnnexB(formatBuffer2));
                            }
                        } else {
                            config = null;
                        }
                        if (config != null) {
                            // The configuration size is logged only on the first send. Later
                            // resends before key frames are silent.
                            if (!lensSession.paused) {
                                String message = "live config " + config.length + " bytes";
                                Intrinsics.checkNotNullParameter(message, "message");
                                String line = Strings.concat(System.currentTimeMillis(), " debug Live ", message);
                                System.out.println((Object) line);
                                System.out.flush();
                            }
                            lensSession.store.sendFrame(frame.timeUs, 2, config);
                            lensSession.paused = true;
                        }
                    }
                    // The frame itself is sent on every path, after any configuration, so a
                    // receiver gets the parameters before the key frame that needs them.
                    lensSession.store.sendFrame(frame.timeUs, key, frame.data);
                    return Unit.INSTANCE;
                }
                case 7: {
                    TurnSignal signal = (TurnSignal) input;
                    Intrinsics.checkNotNullParameter(signal, "p0");
                    TurnCamera turnCamera = (TurnCamera) this.c;
                    // Kind 7 ignores turn signals while the turn camera is OFF. Otherwise it
                    // schedules the signal with the time at which it arrived, not the time at
                    // which the task runs.
                    if (turnCamera.phase != CameraState.OFF) {
                        long now = ((Number) turnCamera.clock.invoke()).longValue();
                        turnCamera.scheduler.schedule(0L, new SignalTask(turnCamera, signal, now));
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    File dir = (File) input;
                    Intrinsics.checkNotNullParameter(dir, "p0");
                    // Kind 8 only acts when a fallback directory exists and has content. The clips
                    // there are moved back to the card directory through Mp4Boxes.syncDirectory.
                    File fallbackDir = StorageCardsKt.fallbackDirFor(dir);
                    if (fallbackDir != null && CameraDaemon.hasContent(fallbackDir)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        int moved;
                        // The configured events directory uses the event file pattern and
                        // ReportMapper(29). Every other directory uses the clip filename pattern
                        // and ByteFormatter(16). Both branches use the same timestamp taken just
                        // before.
                        if (dir.equals(CameraDaemon.configuredDir("surveillance.eventsDir"))) {
                            RemoteHandler provider = StorageRegistry.defaultStorage;
                            if (provider != null) {
                                // Resolves the fallback directory with the default storage
                                // provider, when one exists, before the sync. The returned store
                                // is not used here.
                                provider.resolveDirectory(fallbackDir);
                            }
                            moved = Mp4Boxes.syncDirectory(fallbackDir, dir, Mp4Boxes.listFiles(fallbackDir, EventPatterns.EVENT_FILE_PATTERN), new ReportMapper(29), currentTimeMillis);
                        } else {
                            RemoteHandler provider = StorageRegistry.defaultStorage;
                            if (provider != null) {
                                provider.resolveDirectory(fallbackDir);
                            }
                            moved = Mp4Boxes.syncDirectory(fallbackDir, dir, Mp4Boxes.listFiles(fallbackDir, ClipParser.FILENAME_PATTERN), new ByteFormatter(16), currentTimeMillis);
                        }
                        // Logs only when at least one clip moved, giving the count.
                        if (moved > 0) {
                            String message = "moved " + moved + " clips held on internal storage back to the card";
                            Intrinsics.checkNotNullParameter(message, "message");
                            String line = Strings.concat(System.currentTimeMillis(), " debug Daemon ", message);
                            System.out.println((Object) line);
                            System.out.flush();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 9: {
                    File dir = (File) input;
                    Intrinsics.checkNotNullParameter(dir, "p0");
                    // Kind 9 picks a store by comparing path keys with the configured directories.
                    // The events directory is checked first, so if both settings name the same
                    // place an EventStore wins. Any other directory returns null.
                    String key = FileIo.pathKey(dir);
                    File eventsDir = CameraDaemon.configuredDir("surveillance.eventsDir");
                    if (key.equals(eventsDir != null ? FileIo.pathKey(eventsDir) : null)) {
                        return new EventStore(dir);
                    }
                    File clipsDir = CameraDaemon.configuredDir("storage.clipsDir");
                    if (key.equals(clipsDir != null ? FileIo.pathKey(clipsDir) : null)) {
                        return new FileClipStore(dir);
                    }
                    return null;
                }
                case 10:
                    return handleCommand(input);
                case 11: {
                    NotificationClip request = (NotificationClip) input;
                    Intrinsics.checkNotNullParameter(request, "p0");
                    EventDetailsLoader eventDetailsLoader = (EventDetailsLoader) this.c;
                    // Kind 11 records that a notification was sent for an event clip. A cached
                    // EventLog keyed by directory and clip name is updated in memory. Without one,
                    // the clip id is written into the clip's JSON sidecar on storage.
                    EventLog eventLog = (EventLog) eventDetailsLoader.eventsByKey.get(new Pair(request.dir, request.clipName));
                    if (eventLog == null) {
                        File root = request.dir;
                        Intrinsics.checkNotNullParameter(root, "root");
                        RemoteHandler provider = StorageRegistry.defaultStorage;
                        // Uses the default storage provider for the directory when there is one,
                        // and otherwise plain local storage rooted at the directory.
                        FileStore storage = provider != null ? provider.resolveDirectory(root) : null;
                        if (storage == null) {
                            storage = new LocalStorage(root);
                        }
                        String clip = request.clipName;
                        String id = request.clipId;
                        Intrinsics.checkNotNullParameter(clip, "clip");
                        Intrinsics.checkNotNullParameter(id, "id");
                        // The sidecar is written only when the clip name matches the event
                        // pattern, the id matches the UUID pattern, and the clip exists either
                        // finished or as a ".tmp" file still being written. Anything else returns
                        // FALSE.
                        if (EventPatterns.EVENT_FILE_PATTERN.matches(clip) && EventPatterns.UUID_PATTERN.matches(id)
                                && (storage.getEntry(clip) != null || storage.getEntry(clip.concat(".tmp")) != null)) {
                            // The sidecar name replaces a trailing ".mp4" with ".json", so
                            // "event.mp4" becomes "event.json". A name without ".mp4" simply gains
                            // ".json".
                            String sidecar = StringsKt.removeSuffix(clip, ".mp4").concat(".json");
                            try {
                                JSONObject details;
                                if (storage.getEntry(sidecar) != null) {
                                    details = new JSONObject(new String(storage.readBytes(sidecar), Charsets.UTF_8));
                                } else {
                                    details = new JSONObject();
                                }
                                JSONArray notificationIds = details.optJSONArray("notificationIds");
                                if (notificationIds == null) {
                                    notificationIds = new JSONArray();
                                }
                                // A duplicate id returns TRUE without rewriting the file, so
                                // repeated deliveries of the same notification are harmless.
                                for (int index = 0; index < notificationIds.length(); index++) {
                                    if (Intrinsics.areEqual(notificationIds.optString(index), id)) {
                                        return Boolean.TRUE;
                                    }
                                }
                                notificationIds.put(id);
                                details.put("notificationIds", notificationIds);
                                String text = details.toString();
                                Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                                byte[] bytes = text.getBytes(Charsets.UTF_8);
                                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                // The whole sidecar is rewritten with the id appended, and keys
                                // other than notificationIds are kept. A read, parse or write
                                // failure falls out of the try and returns FALSE.
                                storage.writeBytes(sidecar, bytes);
                                return Boolean.TRUE;
                            } catch (IOException | JSONException unused) {
                            }
                        }
                        return Boolean.FALSE;
                    }
                    // Waits on the loader's pending work with a zero argument before touching the
                    // log, then counts each clip id once. Only a new id pins the event and bumps
                    // sentCount.
                    eventDetailsLoader.awaitPending(0L);
                    if (eventLog.seen.add(request.clipId)) {
                        eventLog.pinned = true;
                        eventLog.sentCount++;
                    }
                    // The event is sent only when the sent and synced counts differ and the event
                    // is due by the elapsed clock, so duplicates and early calls do not resend it.
                    if (eventLog.sentCount != eventLog.syncedCount
                            && EventDetailsLoader.isDue(eventLog, false, ((Number) ElapsedClock.INSTANCE.invoke()).longValue())) {
                        eventDetailsLoader.sendEvent(eventLog);
                    }
                    return Boolean.TRUE;
                }
                case 12: {
                    File file = (File) input;
                    Intrinsics.checkNotNullParameter(file, "p0");
                    ClipLister clipLister = (ClipLister) this.c;
                    // Kind 12 removes a deleted file from the cached listing of its parent
                    // directory under the lister's lock. The cache key is the absolute parent
                    // path, and a file with no parent or an uncached parent changes nothing.
                    synchronized (clipLister) {
                        HashMap listingCache = clipLister.listingCache;
                        File parentFile = file.getAbsoluteFile().getParentFile();
                        if (parentFile != null) {
                            String path = parentFile.getAbsoluteFile().getPath();
                            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                            ListingCacheEntry listing = (ListingCacheEntry) listingCache.get(path);
                            if (listing != null) {
                                // Names and sizes are both keyed by the file name, so they are
                                // removed together to keep the two maps in step.
                                listing.names.remove(file.getName());
                                listing.sizes.remove(file.getName());
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 13: {
                    String text = (String) input;
                    // Kind 13 asks the held Paint whether its typeface can draw the text, through
                    // Paint.hasGlyph.
                    return ((Paint) this.c).hasGlyph(text);
                }
                case 14: {
                    File fontFile = (File) input;
                    Intrinsics.checkNotNullParameter(fontFile, "p0");
                    ((TextPainter) this.c).getClass();
                    Typeface typeface = null;
                    try {
                        // createFromFile throws a RuntimeException for a file it cannot load. That
                        // case returns null instead of failing the caller.
                        typeface = Typeface.createFromFile(fontFile);
                    } catch (RuntimeException unused) {
                    }
                    return typeface;
                }
                case 15: {
                    String text = (String) input;
                    // Kind 15 is the same glyph check as kind 13, run against another Paint.
                    return ((Paint) this.c).hasGlyph(text);
                }
                case 16: {
                    // Kind 16 reads an int from the media service by reflection. It calls getType
                    // and then an int get(int, int) with that type and the input. Any missing
                    // step, non-Integer result or reflective failure returns null.
                    int intValue = ((Number) input).intValue();
                    Class<Integer> intType = int.class;
                    MediaRequestHandler mediaHandler = ReportBody.mediaHandler;
                    mediaHandler.ensureInitialized();
                    Object service = mediaHandler.cache;
                    if (service != null) {
                        try {
                            Object type = service.getClass().getMethod("getType", new Class[0]).invoke(service, new Object[0]);
                            Integer serviceType = type instanceof Integer ? (Integer) type : null;
                            if (serviceType != null) {
                                // Methods are taken from the service class and the classes reached
                                // from it with DaemonAction(26), filtered by DaemonAction(27).
                                w0.l_2 hierarchy = w0.n_2.n(service.getClass(), new DaemonAction(26));
                                w0.g_2 methods = new w0.g_2(new w0.i_2(hierarchy, new DaemonAction(27), w0.r_2.j));
                                // Looks for an int get(int, int) method.
                                Method getter = null;
                                candidates:
                                while (methods.hasNext()) {
                                    Method method = (Method) methods.next();
                                    // A candidate must be named get, return int and take two
                                    // parameters. The inner loop then requires both parameters to
                                    // be int, and the labeled continue skips a method with any
                                    // other parameter type.
                                    if (!Intrinsics.areEqual(method.getName(), "get") || !Intrinsics.areEqual(method.getReturnType(), intType)
                                            || method.getParameterTypes().length != 2) {
                                        continue;
                                    }
                                    Class[] parameterTypes = method.getParameterTypes();
                                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                                    for (Class parameterType : parameterTypes) {
                                        if (!Intrinsics.areEqual(parameterType, intType)) {
                                            continue candidates;
                                        }
                                    }
                                    getter = method;
                                    break;
                                }
                                if (getter != null) {
                                    // setAccessible lets a non-public get be invoked. The service
                                    // type comes first and the requested id second.
                                    getter.setAccessible(true);
                                    Object value = getter.invoke(service, serviceType, Integer.valueOf(intValue));
                                    if (value instanceof Integer) {
                                        return (Integer) value;
                                    }
                                }
                            }
                        } catch (ReflectiveOperationException unused) {
                        }
                    }
                    return null;
                }
                case 17: {
                    JSONObject plan = (JSONObject) input;
                    Intrinsics.checkNotNullParameter(plan, "p0");
                    InstallChecker checker = (InstallChecker) this.c;
                    String packageName = checker.packageName;
                    String apk = plan.optString("apk");
                    Intrinsics.checkNotNull(apk);
                    boolean result;
                    // Kind 17 consults the installed package only when the plan lacks a usable apk
                    // or libraries directory. A plan with an existing apk file and an existing
                    // libraries directory returns false without asking.
                    if (apk.length() == 0 || !new File(apk).isFile() || !new File(plan.optString("libraries")).isDirectory()) {
                        SurveillanceServer server = checker.server;
                        // Asks the server when there is one, and otherwise checks the package's
                        // path on the file system.
                        result = server != null ? server.hasPackage(packageName) : checker.files.exists(PackagePaths.pathFor(packageName));
                    } else {
                        result = false;
                    }
                    return result;
                }
                case 18: {
                    boolean parked = (Boolean) input;
                    EventFilter eventFilter = (EventFilter) this.c;
                    // Kind 18 updates the queue and the parked bookkeeping under the queue's lock,
                    // so readers of active and sinceMillis see them change together. Leaving the
                    // parked state changes only the queue.
                    synchronized (eventFilter.queue) {
                        eventFilter.queue.update(parked);
                        if (parked) {
                            eventFilter.active = false;
                            eventFilter.sinceMillis = (Long) ElapsedRealtimeClock3.ELAPSED_REALTIME.invoke();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 19: {
                    String message = (String) input;
                    Intrinsics.checkNotNullParameter(message, "p0");
                    ((HomeScreen) this.c).toast(message);
                    return Unit.INSTANCE;
                }
                case 20: {
                    String name = (String) input;
                    Intrinsics.checkNotNullParameter(name, "p0");
                    // Kinds 20 and 21 delegate to the held command runner by name, one through
                    // readField and the other through getValue.
                    return ((CommandRunner) this.c).readField(name);
                }
                case 21: {
                    String name = (String) input;
                    Intrinsics.checkNotNullParameter(name, "p0");
                    return ((CommandRunner) this.c).getValue(name);
                }
                case 22: {
                    byte[] staged = (byte[]) input;
                    Intrinsics.checkNotNullParameter(staged, "p0");
                    ChannelReader channelReader = (ChannelReader) this.c;
                    // Kind 22 frames staged bytes for the peer channel. Byte 0 is a header, bytes
                    // 1 to 8 a big-endian timestamp, and the rest the payload. Input shorter than
                    // 10 bytes or longer than 1048576 bytes is not sent, and the result is then
                    // whether the connection is still alive.
                    if (staged.length < 10 || staged.length > 1048576) {
                        PeerSession session = channelReader.session;
                        return session.callbacks.isConnectionAlive(session.transport);
                    }
                    byte header = staged[0];
                    int type = header & 0xff;
                    if (type != 4 && type != 8) {
                        // When header bit 1 is set, the bytes are kept as the prefix for later key
                        // frames and nothing is sent. Input longer than 65536 bytes clears the
                        // stored prefix to null.
                        if ((header & 2) != 0) {
                            channelReader.data = staged.length <= 65536 ? e0.k_2.y(staged, 9, staged.length) : null;
                            PeerSession session = channelReader.session;
                            return session.callbacks.isConnectionAlive(session.transport);
                        }
                        int key = (header & 1) != 0 ? 1 : 0;
                        // The sequence number is taken and advanced for every frame that gets this
                        // far, including frames then skipped, so the receiver can see gaps.
                        long sequenceNumber = channelReader.seenCount;
                        channelReader.seenCount = sequenceNumber + 1L;
                        // After a timeout or an oversized frame, ready stays true and non-key
                        // frames are skipped until a key frame goes out.
                        if (channelReader.ready && key == 0) {
                            PeerSession session = channelReader.session;
                            return session.callbacks.isConnectionAlive(session.transport);
                        }
                        byte[] prefix;
                        // A key frame needs the stored prefix in front of it, and without one it
                        // is skipped. Non-key frames use an empty prefix.
                        if (key != 0) {
                            prefix = channelReader.data;
                            if (prefix == null) {
                                PeerSession session = channelReader.session;
                                return session.callbacks.isConnectionAlive(session.transport);
                            }
                        } else {
                            prefix = new byte[0];
                        }
                        // The payload is the prefix plus the staged bytes minus the 9 header
                        // bytes. For example, a 30-byte prefix and 1000 staged bytes give 1021. A
                        // result outside 1 to 1048576 sets ready and skips the frame.
                        int total = prefix.length + staged.length;
                        int length = total - 9;
                        if (1 > length || length >= 1048577) {
                            channelReader.ready = true;
                            PeerSession session = channelReader.session;
                            return session.callbacks.isConnectionAlive(session.transport);
                        }
                        byte[] payload = new byte[length];
                        e0.k_2.x(prefix, payload, 0, 0, 0, 14);
                        e0.k_2.x(staged, payload, prefix.length, 9, 0, 8);
                        long timestamp = ByteBuffer.wrap(staged, 1, 8).order(ByteOrder.BIG_ENDIAN).getLong();
                        UUID uuid = channelReader.uuid;
                        NanoClock clock = NanoClock.clock;
                        // All chunks share one deadline 500 ms from now on the nano clock, not 500
                        // ms per chunk.
                        long deadline = TimeUnit.MILLISECONDS.toNanos(500L) + ((Number) clock.invoke()).longValue();
                        // The payload goes out in chunks of at most 12288 bytes.
                        int chunkCount = (total + 12278) / 12288;
                        int status = 0;
                        // chunkCount rounds length up to whole 12288-byte chunks, because total is
                        // length + 9. A length of 12288 gives (12297 + 12278) / 12288 = 1, and
                        // 12289 gives 2.
                        for (int index = 0; index < chunkCount; index++) {
                            // Running out of time before a chunk stops the frame with status 1,
                            // and the remaining chunks are not sent.
                            if (((Number) clock.invoke()).longValue() >= deadline) {
                                status = 1;
                                break;
                            }
                            int offset = index * 12288;
                            int size = Math.min(12288, length - offset);
                            // The fields after the header are 8 + 8 + 1 + 2 + 2 + 4 = 25 bytes,
                            // leaving 4 of the 29 extra bytes for the header, plus 16 when a uuid
                            // is present.
                            ByteBuffer buffer = ByteBuffer.allocate(size + 29 + (uuid == null ? 0 : 16)).order(ByteOrder.BIG_ENDIAN);
                            Intrinsics.checkNotNull(buffer);
                            Lines.putHeader(buffer, (byte) 86, uuid);
                            // Every chunk repeats the sequence, timestamp, key flag, chunk index,
                            // chunk count and full payload length, so the receiver can reassemble
                            // chunks and check completeness.
                            buffer.putLong(sequenceNumber).putLong(timestamp).put((byte) key).putShort((short) index)
                                    .putShort((short) chunkCount).putInt(length).put(payload, offset, size);
                            byte[] chunk = buffer.array();
                            Intrinsics.checkNotNullExpressionValue(chunk, "array(...)");
                            status = channelReader.awaitRead(chunk, deadline, true);
                            if (status != 0) {
                                break;
                            }
                        }
                        // A timeout, status 1, sets ready so the next non-key frames are skipped,
                        // and still returns true. Any other non-zero status returns false.
                        if (status != 0) {
                            if (status != 1) {
                                z = false;
                            } else {
                                channelReader.ready = true;
                            }
                            return z;
                        }
                        // A complete send clears ready. After a key frame the reader is marked
                        // closed, and the session's timeout task is cancelled, but only when the
                        // session generation still equals this reader's sequence.
                        channelReader.ready = false;
                        if (key != 0) {
                            channelReader.closed.set(true);
                            PeerSession session = channelReader.session;
                            synchronized (session.stateLock) {
                                if (session.generation == channelReader.sequence) {
                                    Future timeoutTask = session.timeoutTask;
                                    if (timeoutTask != null) {
                                        timeoutTask.cancel(false);
                                    }
                                    session.timeoutTask = null;
                                }
                            }
                        }
                        return Boolean.TRUE;
                    } else if (staged.length > 16393) {
                        PeerSession session = channelReader.session;
                        return session.callbacks.isConnectionAlive(session.transport);
                    } else {
                        UUID uuid = channelReader.uuid;
                        ByteBuffer buffer = ByteBuffer.allocate(staged.length + 4 + (uuid == null ? 0 : 16)).order(ByteOrder.BIG_ENDIAN);
                        Intrinsics.checkNotNull(buffer);
                        Lines.putHeader(buffer, (byte) 65, uuid);
                        // The copy puts the 8 timestamp bytes first, then the header byte, then
                        // the payload. For example, staged H T1..T8 P1..Pn becomes T1..T8 H P1..Pn
                        // after the channel header.
                        buffer.put(staged, 1, 8).put(staged[0]).put(staged, 9, staged.length - 9);
                        byte[] array = buffer.array();
                        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
                        // Sends with a zero deadline and false, and treats every status except 2
                        // as success.
                        return channelReader.awaitRead(array, 0L, false) != 2;
                    }
                }
                case 23:
                    // Kind 23 goes to enqueueFrame, which always returns Unit.
                    return enqueueFrame(input);
                case 24: {
                    String uuid = (String) input;
                    Intrinsics.checkNotNullParameter(uuid, "p0");
                    ((DaemonClient) this.c).getClass();
                    // Kind 24 ends a recovery by sending the same "storage.recovery.end" request
                    // that handleCommand serves, with 2500 passed as the request timeout. The
                    // reply is not examined.
                    JSONObject request = new JSONObject().put("cmd", "storage.recovery.end").put("uuid", uuid);
                    Intrinsics.checkNotNullExpressionValue(request, "put(...)");
                    DaemonClient.sendRequest(request, 2500);
                    return Unit.INSTANCE;
                }
                case 25: {
                    String uuid = (String) input;
                    Intrinsics.checkNotNullParameter(uuid, "p0");
                    // Kind 25 extends a recovery lease through the client and returns its result.
                    return ((DaemonClient) this.c).keepRecovery(uuid);
                }
                case 26: {
                    List vals = (List) input;
                    Intrinsics.checkNotNullParameter(vals, "p0");
                    ServiceHub serviceHub = (ServiceHub) this.c;
                    // Kind 26 fails fast with IllegalStateException when the services are
                    // disabled. Otherwise it hands the values to an asynchronous dispatcher and
                    // returns before that dispatcher runs.
                    if (!serviceHub.isEnabled()) {
                        throw new IllegalStateException("Strike Services is disabled");
                    }
                    serviceHub.runAsync(new ActionDispatcher(vals, serviceHub, 3));
                    return Unit.INSTANCE;
                }
                case 27: {
                    String relative = (String) input;
                    Intrinsics.checkNotNullParameter(relative, "p0");
                    RemoteHub remoteHub = (RemoteHub) this.c;
                    SurveillanceServer server = remoteHub.transport;
                    ClipStreamer clipStreamer = server.openEventStores();
                    FileRecord surveillanceStore = (FileRecord) clipStreamer.surveillanceStore;
                    FileRecord recordingStore = (FileRecord) clipStreamer.recordingStore;
                    // Kind 27 answers a notification detail request. A set settings flag, a
                    // missing state, or a busy open lock gives 202 so the client retries. No
                    // stores or a failed probe gives 503.
                    if (((LruStore) clipStreamer.settings).flag) {
                        return NetUtils.pendingResponse(202);
                    }
                    ArrayList stores = e0.n_2.x(new FileRecord[]{recordingStore, surveillanceStore});
                    if (stores.isEmpty()) {
                        return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                    }
                    ProbeResult probeResult = clipStreamer.buildSurveillanceState();
                    if (probeResult == null) {
                        return NetUtils.pendingResponse(202);
                    }
                    if (!probeResult.ok) {
                        return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                    }
                    // The open lock is taken only after the cheap checks pass, and the finally
                    // block always releases it, including on 409, 503 and on early returns inside
                    // the loop.
                    if (!CameraLocks.openLock.tryAcquire()) {
                        return NetUtils.pendingResponse(202);
                    }
                    try {
                        int size = stores.size();
                        for (int index = 0; index < size; index++) {
                            FileRecord store = (FileRecord) stores.get(index);
                            ArrayList matching = new ArrayList<>();
                            // Items split by event name. A name listed in the probe's names
                            // belongs to the surveillance store, and every other name belongs to
                            // the recording store, so each store sees only its own events.
                            for (Object item : probeResult.items) {
                                String name = ((EventRecord) item).event.name;
                                if ((probeResult.names.contains(name) ? surveillanceStore : recordingStore) == store) {
                                    matching.add(item);
                                }
                            }
                            AccessHolder info = new AccessHolder(((EventStore) store.source).root);
                            HttpResponse response = CommonUtils.buildNotificationDetailResponse(relative, (EventStore) store.source, matching, info,
                                    new ActionTask(21, clipStreamer), new CameraRequestHandler(store, info, clipStreamer, probeResult, 1));
                            // The first store whose response is not 404 answers. When all of them
                            // give 404, the reply is 503 if there is no recording store and
                            // otherwise a plain not-found.
                            if (response.status != 404) {
                                return response;
                            }
                        }
                        return recordingStore == null
                                ? new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28) : ResponseFactory.notFound();
                    } catch (ClipStateException unused) {
                        return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
                    } catch (IOException unused) {
                        return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                    } finally {
                        CameraLocks.openLock.release();
                    }
                }
                case 28: {
                    boolean enabled = (Boolean) input;
                    RemoteHub remoteHub = (RemoteHub) this.c;
                    // Kind 28 posts the recorder switch as a form body, for example
                    // "enabled=true".
                    return remoteHub.sendRequest("POST", "/api/daemons/recorder", "enabled=" + enabled, null, "", false);
                }
                case 31:
                    // read(id): the sentry heartbeat reads a feature of BYD's power device
                    return PowerRails.read(((Number) input).intValue());
                case 30: {
                    File clip = (File) input;
                    Intrinsics.checkNotNullParameter(clip, "p0");
                    // Kind 30 passes the clip to the daemon's event clip update and returns Unit.
                    CameraDaemon.updateEventClip(clip);
                    return Unit.INSTANCE;
                }
                default: {
                    // The default branch serves kind 29 and any unlisted kind. Only "recording"
                    // and "surveillance" map to a settings path, and any other section gives
                    // not-found without a request.
                    String section = (String) input;
                    Intrinsics.checkNotNullParameter(section, "p0");
                    RemoteHub remoteHub = (RemoteHub) this.c;
                    String path;
                    if (Intrinsics.areEqual(section, "recording")) {
                        path = "/api/recording/settings";
                    } else if (Intrinsics.areEqual(section, "surveillance")) {
                        path = "/api/surveillance/settings";
                    } else {
                        path = null;
                    }
                    return path == null ? ResponseFactory.notFound() : remoteHub.sendRequest("GET", path, "", null, "", false);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the caught throwable itself, whether checked, unchecked or an Error, so its
            // type and stack are not wrapped. The throw keyword satisfies the compiler's need for
            // a return.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the handlers without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs and the original
        // object is thrown. The declared RuntimeException return type exists only so callers can
        // write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
