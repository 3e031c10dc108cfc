// The camera daemon: the process the app starts as the shell user through adbd
// (app_process ... com.brarobex.daemon.CameraDaemon). It holds the daemon's state as statics, which the
// org.webrtc.c_2 jobs (main loop, watchdogs, relay, audio, shutdown), the command port handler
// (DaemonCallback kind 10) and the state suppliers read and write, and main() starts those jobs.
package com.brarobex.daemon;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import app.camera.BackendType;
import app.camera.CameraConfig;
import app.camera.CameraController;
import app.camera.CameraEvents;
import app.camera.CameraGeometry;
import app.camera.CameraHandle;
import app.camera.CameraInfoParser;
import app.camera.CameraView;
import app.camera.CameraHealth;
import app.camera.CameraProfile;
import app.camera.CameraRetryGate;
import app.camera.CameraTask;
import app.camera.CameraSide;
import app.camera.FilterStrength;
import app.camera.FlipController;
import app.camera.FrameBus;
import app.camera.FrameUtil;
import app.camera.LensDefaults;
import app.camera.LensSession;
import app.camera.PanoramaSettings;
import app.camera.PersistedState;
import app.camera.PowerState;
import app.camera.PreviewSession;
import app.camera.SilentFlag;
import app.camera.TurnCamera;
import app.device.SensorSource;
import app.device.CameraVersion;
import app.device.DeviceProfiles;
import app.device.SettingsStore;
import app.device.StateSupplier;
import app.device.StateTracker;
import app.device2.AlertWorker;
import app.device2.CabinAudioReader;
import app.device2.AppContext;
import app.device2.CardPowerMonitor;
import app.device2.CardWatchdog;
import app.device2.CarPowerTracker;
import app.device2.DaemonAction;
import app.device2.DiagnosticsUtil;
import app.device2.EventFilter;
import app.device2.LockFile;
import app.device2.Paths;
import app.device2.RecordMode;
import app.device2.RecentAndroidLog;
import app.device2.RelayServer;
import app.device2.ReportBody;
import app.device2.ScreenGuard;
import app.device2.SocketServer;
import app.device2.SurveillanceRecorder;
import app.device2.Target;
import app.device2.ThrottleState;
import app.device2.TraceLog;
import app.device2.VehicleStateTracker;
import app.device2.WifiStateTracker;
import app.device2.WifiTraceLogger;
import app.events.EventSession;
import app.events.RedScreen;
import app.events.SentryMonitor;
import app.events.SurveillanceSettings;
import app.net.ApiHandler;
import app.storage.AudioEncoder;
import app.storage.CaptureRules;
import app.storage.ClipRecorder;
import app.storage.ClipTrigger;
import app.storage.DriverUserStorage;
import app.storage.FolderPruner;
import app.storage.HeldClipMover;
import app.storage.RecordingOptions;
import app.storage.RecordingSettings;
import app.storage.StorageCardsKt;
import app.storage.StorageMonitor;
import app.storage.StorageRegistry;
import app.storage.VideoEncoder;
import app.strike.StrikeUtilsKt;
import app.strike2.NotificationQueue;
import app.bridge.RestingPropertyRef;
import app.dispatch.LambdaAdapter;
import app.vehicle.AccessHolder;
import app.vehicle.ActionTask;
import app.vehicle.AlertQueue;
import app.vehicle.DaemonCallback;
import app.vehicle.DispatchTask;
import app.vehicle.RemoteHandler;
import app.vehicle.StrikeMapper;
import app.vehicle.VehicleService;
import app.vehicle.VehicleStatus;

import com.brarobex.camera.CameraTexture;

import d0.d_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.c_2;

import system.ParkedIntentCache;

import text.LogText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CameraDaemon {
    public static final CameraDaemon INSTANCE = new CameraDaemon();

    // Lifecycle: enabled keeps the main loop and its watchdogs going; running keeps the command port,
    // the power watcher and the alert workers going. Both are cleared on shutdown.
    public static volatile boolean enabled = true;
    public static volatile boolean running = true;
    public static final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public static volatile boolean restartPending;
    public static final long startedAt = SystemClock.elapsedRealtime();
    public static volatile long loopBeat = SystemClock.uptimeMillis();
    public static volatile Thread loopThread;
    public static volatile long lastActivity = SystemClock.uptimeMillis();
    // The gap between elapsed time and uptime at the last pass; its growth is time spent asleep.
    public static long sleepOffset = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();

    // Camera.
    public static final CameraController camera = new CameraController();
    public static volatile FrameBus frameBus;
    public static volatile CameraProfile cameraProfile;
    public static volatile CameraConfig cameraChoice;
    public static volatile CameraConfig rearConfig;
    public static volatile FlipController flipController;
    public static volatile String cameraSummary = "";
    public static volatile String cameraFailure;
    public static volatile String camerasReason = "";
    public static volatile String probeReason;
    public static volatile JSONObject cameraDetails = new JSONObject();
    public static volatile JSONObject discovery;
    public static volatile long nextOpenAt;
    public static volatile boolean wantsCamera;
    public static volatile boolean frontReady;
    public static volatile boolean rearReady;
    public static final d_2 persistedState = new d_2(() -> new PersistedState(new File(Paths.stateDir, "camera-flip.state"), Build.FINGERPRINT));
    public static final d_2 cameraHealth = new d_2(new StateSupplier(21));
    public static final d_2 turnCamera = new d_2(new StateSupplier(4));
    public static final d_2 silentFlag = new d_2(() -> new SilentFlag(new File(Paths.stateDir, "gpu-copy.refused"), bootTimeMillis(), Build.FINGERPRINT));
    public static final CameraRetryGate retryGate = new CameraRetryGate(new StateSupplier(5));
    public static final d_2 wifiManagerSupplier = new d_2(new StateSupplier(6));

    // Resting the stream in P.
    public static volatile long parkedSince;
    public static volatile FrameBus restingFrames;
    public static volatile FrameBus unstoppableFrames;
    public static volatile FrameBus resumedFrames;
    public static volatile long resumedAt;
    public static volatile long resumedFrameSeen;
    public static volatile boolean restDisabled;
    public static volatile boolean restEnabled = true;
    private static final RestMonitor restMonitor = new RestMonitor();

    // Car power and vehicle state.
    public static volatile boolean watchCarPower;
    private static volatile boolean carViewShowing;
    public static volatile Boolean lastIgnition;
    public static volatile Long driveStartedAt;
    public static final AtomicReference powerState = new AtomicReference();
    public static final Object powerStateLock = new Object();
    public static volatile long powerStateChangedAt;
    public static final AtomicReference powerTransition = new AtomicReference();
    public static volatile long sleepNoticeAt;
    private static PowerState appliedPowerState;
    public static volatile VehicleService vehicleService;
    public static final WifiStateTracker vehicleState = new WifiStateTracker(new StateSupplier(11), null, null, 6);
    public static final CarPowerTracker carPower = new CarPowerTracker(new DaemonAction(0));
    // One follower of the car's ACC: reported by the app (accPower), read every second (powerSource).
    public static final AccPower accPower = new AccPower();
    public static final AccPower powerSource = accPower;
    // The car's state as the app and the car service report it; AlertWorker and DaemonAction read it as
    // vehicleMonitor.
    public static final VehicleStateTracker vehicle = new VehicleStateTracker();
    public static final VehicleStateTracker vehicleMonitor = vehicle;
    public static final AlertQueue vehicleAlerts = new AlertQueue(32);
    // Where the battery alert worker keeps its readings, protection changes and parks (the charge report's drive log).
    public static final DriveLedger alertLedger = new DriveLedger(new File(Paths.driveLogs));
    public static volatile int batteryLimit = SurveillanceSettings.getBatteryLimit();
    public static final StateTracker batteryTracker = new StateTracker(batteryLimit);

    // Recording and surveillance.
    public static volatile boolean recordingEnabled;
    public static volatile boolean recordingRequested;
    public static volatile boolean wantsRecording;
    public static volatile boolean recording;
    public static final AtomicBoolean autoRecording = new AtomicBoolean(false);
    public static final AtomicBoolean parkedWatchStarted = new AtomicBoolean(false);
    public static volatile RecordMode surveillanceMode = RecordMode.OFF;
    public static volatile boolean surveillanceArmed;
    public static volatile ClipRecorder clipRecorder;
    public static volatile Target currentTarget;
    public static volatile Target writeTarget;
    public static volatile long lastRecordAttempt;
    public static volatile int clipCount;
    public static volatile EventSession eventSession;
    public static volatile Object smartEvent;
    public static volatile File eventClip;
    public static final ArrayList smartFrames = new ArrayList();
    public static final ArrayList smartDetections = new ArrayList();
    public static final HashSet tagQueue = new HashSet();
    public static final SmartGate smartGate = new SmartGate();
    public static final AtomicBoolean surveillanceSwitch = new AtomicBoolean(false);
    public static volatile boolean parkedSupported = true;
    public static volatile boolean parkedEntered;
    public static volatile boolean eventScreenAllowed = true;
    public static volatile boolean verifySurface;

    // Parked display.
    public static final RedScreen panel = new RedScreen(new ScreenGuard(), new SensorSource());
    // The red screen as the command port (the parked display overlay) and the state suppliers (the event screen)
    // read it.
    public static final RedScreen overlay = panel;
    public static final RedScreen screenState = panel;
    public static final LockFile panelLock = new LockFile(new File(Paths.lockDir, "panel.lock"), true);
    public static final SentryMonitor sentry = new SentryMonitor(panel);
    private static final SentryPass sentryPass = new SentryPass();
    // Whether parked surveillance runs now (EventFilter, through DispatchTask 26, which gives the parked intent's end
    // or null): switched on and not held off by battery protection, the car off in P (with surveillance.arm lock, its
    // doors locked too), or, while the car's state is not known, the intent left before the daemon restarted.
    private static final ParkedIntentCache parkedIntent = new ParkedIntentCache(new File(Paths.stateDir, "parked-intent"), 60000L);
    private static final DispatchTask parkedSurveillance = new DispatchTask(0, new EventFilter(
            new ActionTask(9, (RestingPropertyRef) surveillanceSwitch::get), () -> parkedSupported,
            new EventFilter.Queue(new StateSupplier(11)), parkedIntent, new LambdaAdapter(parkedIntent, parkedIntent, 7)),
            EventFilter.class, "parkedUntil", "parkedUntil()Ljava/lang/Long;", 0, 0, 26);
    public static volatile SentryState sentryState = SentryState.OFF;
    public static volatile String sentryReason;
    public static volatile boolean parkedDisplay;
    public static volatile boolean panelPending = true;
    public static volatile boolean panelWarned;
    public static volatile boolean panelRecheck;
    public static volatile long nextPanelCheck;

    // Live view.
    public static final RelayServer relay = new RelayServer();
    public static final LensSession lensSession = new LensSession(relay);
    public static final Object liveLock = new Object();
    public static volatile Thread liveThread;
    public static volatile boolean liveViewOpen;
    public static volatile boolean liveRequested;
    public static volatile boolean liveAudio;
    public static volatile int liveBitrate = 1500000;
    public static volatile CameraSide liveView;
    public static final CabinAudioReader cabinAudio = new CabinAudioReader();
    public static final CabinAudioReader audioCapture = cabinAudio;
    // The cabin microphone, which sends its sound to cabinAudio while a recording or a live view asks for sound.
    public static final AudioEncoder microphone = new AudioEncoder();

    // Storage and traces.
    public static final TraceLog storageTrace = new TraceLog(new File(Paths.baseDir, "storage-trace.log"));
    public static final WifiTraceLogger wifiTrace = new WifiTraceLogger(new File(Paths.baseDir, "wifi-trace.log"), new StateSupplier(7));
    public static final StorageMonitor storageMonitor = new StorageMonitor(new StateSupplier(17), new StateSupplier(18), new StrikeMapper(28), storageTrace);
    public static final ThrottleState stuckIndicator = new ThrottleState("recording_stopped", new File(Paths.stateDir, "recording-stopped.state"), 300000L, new DaemonAction(8));
    public static final ThrottleState storageIndicator = new ThrottleState("storage_unavailable", new File(Paths.stateDir, "storage-unavailable.state"), 300000L, new DaemonAction(8));
    public static volatile long lastStorageCheck;
    public static final ApiHandler startRecords = new ApiHandler(new File(Paths.stateDir, "start-record"));
    // The card watchdog (job 4): the clips and events folders, a parked wake (a scan hold that wakes the loop), moving
    // held clips back to a healthy card, the reader's power cycle while the car is on and no deterrent shows, and the
    // folder the recorder last opened a clip in.
    public static final CardWatchdog cardWatchdog = new CardWatchdog(new StateSupplier(8), new StateSupplier(24),
            new DaemonCallback(1, null, CameraDaemon.class, "restoreHeldClips", "restoreHeldClips(Ljava/io/File;)V", 0, 0, 8),
            new CardPowerMonitor(new StateSupplier(24), new StateSupplier(12), new StateSupplier(23)), new StateSupplier(14), storageTrace);
    // The status reads a second watchdog; this build has one, which watches every card.
    public static final CardWatchdog fallbackWatchdog = cardWatchdog;
    public static final HeldClipMover heldClips = new HeldClipMover(new StateSupplier(19), new StateSupplier(20));
    private static final DaemonStorage storage = new DaemonStorage();
    private static final ProblemLog problems = new ProblemLog();
    private static final d_2 cameraLog = new d_2(() -> new SurveillanceRecorder(new File(Paths.baseDir, "camera-system.log"),
            since -> RecentAndroidLog.INSTANCE.invoke(since), DeviceProfiles.isDiLink5Supported()));
    public static final FileRules fileRules = new FileRules();
    public static final FolderPruner folderPruner = new FolderPruner(
            new DaemonCallback(1, INSTANCE, CameraDaemon.class, "storeFor", "storeFor(Ljava/io/File;)Lcom/brarobex/storage/FolderListing;", 0, 0, 9),
            new StrikeMapper(27), new StrikeMapper(29), new StateSupplier(16), new AtomicBoolean(false));

    // Processes and ports.
    public static volatile SocketServer commandServer;
    public static final AccessHolder instanceLock = new AccessHolder(null, null, null, 0);
    public static volatile String librariesPath = System.getProperty("java.library.path");

    private CameraDaemon() {
    }

    public static void main(String[] args) {
        // app_process gives the daemon no Application; the system context of its own ActivityThread
        // is what AppContext.current() hands out then.
        if (ActivityThread.currentActivityThread() == null) {
            if (Looper.getMainLooper() == null) {
                Looper.prepareMainLooper();
            }
            ActivityThread.systemMain();
        }
        // A daemon that stopped before in this JVM (the adbd stand-in's launches share one) leaves its lock and its
        // stopped flags behind, which the end of its process would have let go.
        if (!enabled) {
            synchronized (instanceLock) {
                AccessHolder.releaseCameraLock((RandomAccessFile) instanceLock.helper);
                instanceLock.helper = null;
                instanceLock.state = null;
            }
            enabled = true;
            running = true;
        }
        if (!acquireInstanceLock()) {
            log(" warn Daemon another camera daemon holds the instance lock; exiting");
            return;
        }
        log(" debug Daemon camera daemon starting");
        // The app's native library holds the camera texture, mosaic copy and DiLink 5 capture code.
        try {
            System.loadLibrary("strike");
            CameraTexture.ready = true;
        } catch (UnsatisfiedLinkError e) {
            log(" error Daemon the camera library would not load (" + e.getMessage() + "); the camera stays closed");
        }
        // The daemon's scratch folder, where the car adapter's broadcast leaves its reply.
        new File(Paths.tempDir).mkdirs();
        new Thread(new c_2(6), "start-record").start();
        start(2, "recording-watchdog");
        start(3, "power-state");
        start(4, "card-watchdog");
        start(5, "storage-checks");
        NotificationQueue notifications = new NotificationQueue(new File(Paths.stateDir, "notification-events"));
        new Thread(new AlertWorker(notifications, 0), "vehicle-alerts").start();
        new Thread(new AlertWorker(notifications, 1), "battery-alerts").start();
        start(9, "live-relay-server");
        start(10, "cabin-audio");
        commandServer = new SocketServer(new DaemonCallback(1, INSTANCE, CameraDaemon.class, "handleCommand", "handleCommand(Lorg/json/JSONObject;)Lorg/json/JSONObject;", 0, 0, 10));
        Thread commands = new Thread(CameraDaemon::serveCommands, "command-port");
        commands.setDaemon(true);
        commands.start();
        Thread live = new Thread(new LiveWorker(), "live-view");
        live.setDaemon(true);
        liveThread = live;
        live.start();
        // A DiLink 5 says in its log when it puts its cameras to sleep and wakes them; the daemon follows that.
        watchCarPower = DeviceProfiles.current() == CameraVersion.DILINK5;
        if (watchCarPower) {
            PreviewSession follower = (PreviewSession) new StateSupplier(22).get();
            Thread power = new Thread(follower::follow, "camera-power");
            power.setDaemon(true);
            power.start();
        }
        // The car taking its camera back (a HAL preempt) makes the turn camera step aside.
        CameraEvents.eventSink = new DispatchTask(0, turnCamera(), TurnCamera.class, "carTookCamera", "carTookCamera()V", 0, 0, 15);
        Thread loop = new Thread(new c_2(8), "camera-loop");
        loopThread = loop;
        loop.start();
    }

    private static void start(int job, String name) {
        Thread thread = new Thread(new c_2(job), name);
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean acquireInstanceLock() {
        try {
            File file = new File(Paths.lockDir, "daemon.lock");
            file.getParentFile().mkdirs();
            RandomAccessFile lockFile = new RandomAccessFile(file, "rw");
            FileLock lock = lockFile.getChannel().tryLock();
            if (lock == null) {
                lockFile.close();
                return false;
            }
            synchronized (instanceLock) {
                instanceLock.helper = lockFile;
                instanceLock.state = lock;
            }
            return true;
        } catch (IOException e) {
            log(" warn Daemon instance lock failed: " + e.getMessage());
            return true;
        }
    }

    // The command port: one JSON line in, one JSON line out, on 127.0.0.1:19886.
    private static void serveCommands() {
        SocketServer server = commandServer;
        while (server.running) {
            try {
                ServerSocket socket = new ServerSocket(19886, 8, InetAddress.getByName("127.0.0.1"));
                server.serverSocket = socket;
                log(" debug Command command port on 127.0.0.1:19886");
                while (server.running && !socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        client.setSoTimeout(5000);
                        String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                        if (line == null) {
                            continue;
                        }
                        Object reply;
                        try {
                            reply = server.config.invoke(new JSONObject(line));
                        } catch (RuntimeException | JSONException e) {
                            reply = new JSONObject().put("status", "error").put("error", String.valueOf(e.getMessage()));
                        }
                        PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                        out.println(String.valueOf(reply));
                    } catch (IOException | JSONException e) {
                        if (server.running && !socket.isClosed()) {
                            log(" warn Command command failed: " + e.getMessage());
                        }
                    }
                }
            } catch (IOException e) {
                if (!server.running) {
                    return;
                }
                log(" error Command command port failed: " + e.getMessage());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    static void log(String text) {
        System.out.println(LogText.stamp(System.currentTimeMillis(), text));
        System.out.flush();
    }

    // Ends the daemon after an unrecoverable camera or recording failure; the app restarts it.
    public static void fail(String reason) {
        log(" error Daemon " + reason + "; stopping the daemon");
        enabled = false;
        running = false;
        new Thread(new c_2(12), "fail").start();
    }

    public static CameraHealth cameraHealth() {
        return (CameraHealth) cameraHealth.a();
    }

    public static TurnCamera turnCamera() {
        return (TurnCamera) turnCamera.a();
    }

    // Hands the turn camera the ignition and gear this pass reads, and keeps the drive its failures count against:
    // from the ignition going on (by the wall clock) until it goes off, which ends an "off for this drive".
    public static void followDrive(TurnCamera turn) {
        VehicleStatus state = vehicleState.getRecentState();
        Boolean on = state != null ? state.ignitionOn : null;
        if (Boolean.FALSE.equals(on)) {
            driveStartedAt = null;
            turn.refusalNote = null;
        } else if (Boolean.TRUE.equals(on) && driveStartedAt == null) {
            driveStartedAt = System.currentTimeMillis();
        }
        turn.ready = on;
        turn.gear = state != null ? state.gear : null;
    }

    // The app's version code, which the turn camera's refusal holds for; null when the package cannot be read.
    public static Long appVersionCode() {
        try {
            Context context = AppContext.current();
            return context != null ? context.getPackageManager().getPackageInfo("com.brarobex", 0).getLongVersionCode() : null;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static SilentFlag silentFlag() {
        return (SilentFlag) silentFlag.a();
    }

    public static SilentFlag currentSilentFlag() {
        return silentFlag();
    }

    public static DaemonStorage storage() {
        return storage;
    }

    public static RestMonitor restMonitor() {
        return restMonitor;
    }

    public static ProblemLog problems() {
        return problems;
    }

    // The daemon's trace of events worth keeping for the report.
    public static TraceLog eventLog() {
        return storageTrace;
    }

    // Saves the Android log lines about the cameras (and, on DiLink 5, the car's power) into camera-system.log on
    // its own executor.
    public static SurveillanceRecorder taskRunner() {
        return (SurveillanceRecorder) cameraLog.a();
    }

    // Boot time by the wall clock, to the second, so it names this boot.
    public static Long bootTimeMillis() {
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000L * 1000L;
    }

    // The directory a setting names, whether or not it can be written now; until the app names the chosen volume's
    // folder, internal storage's.
    public static File configuredDir(String key) {
        String path = SettingsStore.getString(key, "");
        return path == null || path.length() == 0
                ? new File(Paths.storageDir, "emulated/0/Strike/" + (key.startsWith("storage.") ? "clips" : "events")) : new File(path);
    }

    // The configured directory when it is usable; null otherwise. A card's folder while the card is held back: its
    // clips go to the card's fallback folder on internal storage until it is back, and the card watchdog moves them
    // onto it then.
    public static File directory(String key) {
        // Clips go to the driver user's own storage while the settings name one.
        DriverUserStorage.applyDriverUser();
        File dir = dirFor(key);
        // The driver's storage that stopped answering holds its clips in system storage too, until it is back.
        if (storageMonitor.isUnavailable(dir) || StorageCardsKt.cardUuidFromPath(dir.getPath()) != null && cardWatchdog.holds(dir)) {
            dir = StorageCardsKt.fallbackDirFor(dir);
        }
        // A folder of the driver's storage is reached through that user's media service, not the file system.
        RemoteHandler driver = StorageRegistry.defaultStorage;
        if (driver != null && driver.resolveDirectory(dir) != null) {
            return dir;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        if (storageMonitor.isUnavailable(dir) || cardWatchdog.holds(dir)) {
            return null;
        }
        return dir;
    }

    // The configured directory, usable or not: a card's folder while the card is mounted (the card watchdog watches
    // the folders it holds back too), its fallback folder on internal storage while the card is out.
    public static File dirFor(String key) {
        File dir = configuredDir(key);
        String card = StorageCardsKt.cardUuidFromPath(dir.getPath());
        return card == null || new File(Paths.storageDir, card).isDirectory() ? dir : StorageCardsKt.fallbackDirFor(dir);
    }

    public static boolean hasContent(File dir) {
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    public static boolean isUnsafeToSave(File dir) {
        return dir.getUsableSpace() < 256L * 1024 * 1024 || storageMonitor.isUnavailable(dir);
    }

    // The package of the top activity, or null when it can't be read.
    public static String frontPackage() {
        Context context = AppContext.current();
        Object service = context != null ? context.getSystemService("activity") : null;
        if (!(service instanceof ActivityManager)) {
            return null;
        }
        try {
            List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) service).getRunningTasks(1);
            ComponentName top = tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
            return top != null ? top.getPackageName() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONObject currentStatus() {
        JSONObject status = new JSONObject();
        try {
            status.put("enabled", enabled);
            status.put("recording", clipRecorder != null);
            status.put("surveillance", surveillanceMode.name().toLowerCase());
            status.put("camera", cameraSummary);
            if (cameraFailure != null) {
                status.put("cameraFailure", cameraFailure);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return status;
    }

    public JSONArray describeCameras() {
        JSONArray cameras = new JSONArray();
        FlipController flip = flipController;
        // The camera that opened last; a choice that never opened is not listed.
        CameraConfig config = flip != null ? flip.activeSettings : null;
        if (config != null) {
            // Each camera as the report reads it: its tag, id and size, its layout, back end and where its size came from.
            try {
                cameras.put(new JSONObject().put("tag", config.tag).put("id", config.cameraId)
                        .put("width", config.previewWidth).put("height", config.previewHeight)
                        .put("cameraLayout", CameraGeometry.layoutName(config.layout))
                        .put("backend", config.backend.name().toLowerCase())
                        .put("geometrySource", AppContext.geometrySource(config, cameraProfile, probeReason)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return cameras;
    }

    // Writes what the loop knows into the status the command port reports.
    public static void publishStatus() {
        FrameBus bus = frameBus;
        FlipController flip = flipController;
        CameraConfig config = flip != null ? flip.activeSettings : null;
        cameraSummary = config == null ? "" : config.tag + " id=" + config.cameraId;
        writeTarget = currentTarget;
        recording = clipRecorder != null;
        liveViewOpen = liveRequested;
        if (bus != null) {
            frontReady = bus.lastFrameSeen > 0;
        }
        VehicleStatus state = vehicleState.getRecentState();
        boolean wanted = SettingsStore.getBoolean("surveillance.enabled", false);
        String reason = !wanted || sentry.armed ? null
                : surveillanceSwitch.get() ? "battery protection"
                : state != null && Boolean.TRUE.equals(state.ignitionOn) ? "the car is on"
                : !parkedDisplay ? "the dashboard holds the parked display"
                : null;
        sentryReason = reason;
        sentryState = !wanted ? SentryState.OFF : sentry.armed ? SentryState.ARMED : SentryState.WAITING;
    }

    public static void applyProfile(CameraProfile profile) {
        probeReason = null;
        discovery = null;
        camerasReason = "";
    }

    // Follows the car's camera power state, which DaemonAction kind 3 stores, into one pending transition.
    public static void applyPowerState() {
        PowerState state = (PowerState) powerState.get();
        if (state == null || state == appliedPowerState) {
            return;
        }
        appliedPowerState = state;
        FrameBus bus = frameBus;
        if (state == PowerState.SUSPEND) {
            sleepNoticeAt = powerStateChangedAt;
            // The camera is probed again once the car's cameras wake; quickly if it was sending frames.
            retryGate.schedule(bus != null && bus.lastFrameSeen > 0 ? bus.lastFrameSeen : null);
        } else {
            retryGate.resolvePending(true);
        }
        powerTransition.set(state);
    }

    public static void reopenCamera(String reason) {
        log(" debug Daemon reopening the camera: " + reason);
        nextOpenAt = 0;
        cameraHealth().wake();
    }

    public static boolean closeCamera() {
        FrameBus bus = frameBus;
        if (!camera.closeCamera()) {
            cameraFailure = "the camera did not close";
            return false;
        }
        if (bus != null) {
            endBus(bus);
            // The turn window drew on that bus: the turn camera lets it go.
            TurnCamera turn = turnCamera();
            turn.scheduler.schedule(0L, new CameraTask(turn, 0));
        }
        frameBus = null;
        restingFrames = null;
        return true;
    }

    // Stops the bus's frame loop, then lets go of its graphics.
    static void endBus(FrameBus bus) {
        try {
            bus.stopThread();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        bus.release();
    }

    public boolean releaseCamera() throws InterruptedException {
        if (!stopRecording()) {
            return false;
        }
        if (!closeCamera()) {
            fail("the camera did not close");
            return false;
        }
        return true;
    }

    // Opens the camera the profile calls for (or the fallback the flip moved to), once its rest and holds are over and
    // the retry gate allows it.
    public boolean ensureCamera() throws CloneNotSupportedException, JSONException {
        // The camera opens once the pass before found something that needs its frames (keepCamera).
        if (!wantsCamera) {
            return enabled;
        }
        if (frameBus != null || SystemClock.elapsedRealtime() < nextOpenAt || cameraHealth().isHeld()
                || (Boolean) retryGate.asleep.get()) {
            return enabled;
        }
        synchronized (retryGate) {
            // An attempt inside a probe window counts against it; a window that has run out is closed.
            if (retryGate.windowStart != null) {
                if (retryGate.inWindow()) {
                    retryGate.attempts++;
                } else {
                    retryGate.windowStart = null;
                }
            }
        }
        FlipController flip = flipController;
        CameraConfig config = flip != null ? flip.activeSettings : cameraChoice != null ? cameraChoice : chooseCamera(cameraProfile);
        if (flip == null) {
            cameraChoice = config;
        }
        FrameBus bus = new FrameBus(config.previewWidth, config.previewHeight, config.layout,
                config.backend == BackendType.APA || CameraTexture.fallbackMode, config.port, false);
        // The bus sets up the graphics and the camera's input surface before the camera opens onto it; the daemon
        // opens the camera as the shell's package for user 0.
        if (bus.start() && openRear(config) && camera.switchCamera(config, 0, bus, "com.android.shell")) {
            frameBus = bus;
            cameraFailure = null;
            camerasReason = "";
            if (flip == null) {
                // A camera chosen without its name being found may prove dark; the flip then tries the fallback.
                boolean named = discovery != null && "BYD camera names".equals(discovery.optString("selectionEvidence"));
                flipController = new FlipController(config, !named, (PersistedState) persistedState.a());
            } else if (flip.flipPending) {
                flip.flipPending = false;
                flip.flipDone = true;
            }
            log(" debug Daemon camera " + config.tag + " id=" + config.cameraId + " open (" + config.backend.name().toLowerCase()
                    + ", " + CameraGeometry.layoutName(config.layout) + ", " + config.previewWidth + "x" + config.previewHeight + ")");
        } else {
            endBus(bus);
            camera.rearCamera.close();
            cameraFailure = "the camera did not open";
            camerasReason = cameraFailure;
            long now = SystemClock.elapsedRealtime();
            Long next = retryGate.nextAllowed(now + cameraHealth().recordFailure(cameraFailure, false, false));
            nextOpenAt = next != null ? next : now;
            log(" warn Daemon the camera did not open; trying again in " + (nextOpenAt - now) / 1000 + " s");
        }
        return enabled;
    }

    // The camera the profile calls for. Automatically: the AIS strip of a DiLink 5; else the camera the camera service names
    // avm, or else the DiLink 100's or the model's camera, with the id a pano_h/pano_l/apa token of the model name gives.
    // The rear profile takes that camera alone, the Shark 6 profile the AIS strip with its inputs.
    static CameraConfig chooseCamera(CameraProfile profile) throws JSONException {
        if (profile == CameraProfile.REAR) {
            // The camera that was streaming when the profile changed, or the automatic one.
            CameraConfig rear = rearConfig;
            return PanoramaSettings.copyAsRear(rear != null ? rear : chooseCamera(CameraProfile.AUTO), true);
        }
        probeReason = null;
        if (profile == CameraProfile.SHARK6 || DeviceProfiles.current() == CameraVersion.DILINK5) {
            discovery = new JSONObject().put("selectionEvidence", "the AIS strip");
            return profile == CameraProfile.SHARK6 ? LensDefaults.SHARK6 : LensDefaults.DEFAULT;
        }
        List lines = DiagnosticsUtil.runCommand("dumpsys", "media.camera");
        CameraConfig config = lines == null ? null : CameraInfoParser.parseStaticInfo(String.join("\n", lines));
        String evidence = "BYD camera names";
        if (config != null) {
            probeReason = "";
        } else {
            probeReason = lines == null ? "the camera service could not be read" : "the camera service names no camera avm";
            boolean diLink100 = LensDefaults.isDiLink100(Build.MODEL, Build.PRODUCT, Build.DEVICE);
            evidence = diLink100 ? "DiLink 100 model" : "no named source";
            config = diLink100 ? LensDefaults.DILINK_100 : FrameUtil.configForModel(Build.MODEL);
        }
        discovery = new JSONObject().put("selectionEvidence", evidence);
        return FrameUtil.applyPanoOverride(Build.MODEL, config);
    }

    // The rear layout streams through a handle of its own, opened before its preview goes to the bus.
    static boolean openRear(CameraConfig config) {
        CameraHandle rear = camera.rearCamera;
        if (config.layout != CameraView.REAR || rear.camera != null) {
            return true;
        }
        try {
            Class cameraClass = (Class) rear.backend.d(config.backend);
            rear.camera = LensDefaults.createCamera(cameraClass, config.cameraId);
            rear.cameraClass = cameraClass;
            rear.apiLevel = config.backend;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            rear.reportOnce("be made: " + e.getClass().getSimpleName());
            return false;
        }
        return rear.tryCall("open");
    }

    public void keepCamera() {
        wantsCamera = true;
    }

    // Nothing wants the camera's frames: no recording or surveillance, no live view, no turn camera preview.
    public static boolean canSleepCamera() {
        return !wantsRecording && !liveRequested && !turnCamera().previewing;
    }

    public static void sleepCamera() {
        if (frameBus != null) {
            log(" debug Daemon nothing needs the camera; closing it");
        }
        wantsCamera = false;
    }

    public static boolean isBusy() {
        return recordingRequested || lensSession.active || turnCamera().previewing;
    }

    public static void checkFrames() {
        watchCarView();
        FrameBus bus = frameBus;
        FlipController flip = flipController;
        if (bus != null && flip != null) {
            // Each pass is a cycle of the flip's watch: it moved when new frames came since the pass before.
            long seen = bus.lastFrameSeen;
            flip.onFrame(seen > 0 && (flip.lastMotionAt == null || flip.lastMotionAt != seen));
            flip.lastMotionAt = seen;
            if (flip.tryCorrect(seen > 0 ? 1 : 0, bus.timeSinceLastFrame())) {
                log(" warn Daemon camera " + flip.settings.cameraId + " sent nothing for 25 s; trying camera " + flip.activeSettings.cameraId);
                closeCamera();
                return;
            }
        }
        if (bus != null && bus.lastFrameSeen > 0) {
            synchronized (retryGate) {
                // Frames close a probe window.
                retryGate.windowStart = null;
                retryGate.attempts = 0;
            }
        }
        if (bus != null && bus != restingFrames && bus.timeSinceLastFrame() > 25000) {
            log(" warn Daemon the camera sent no frames for 25 s; reopening it");
            Long lastSeen = bus.lastFrameSeen > 0 ? bus.lastFrameSeen : null;
            if (closeCamera()) {
                retryGate.arm(lastSeen);
                long now = SystemClock.elapsedRealtime();
                Long next = retryGate.nextAllowed(now + cameraHealth().recordFailure("no frames", false, false));
                nextOpenAt = next != null ? next : now;
            }
        }
    }

    // The car's own camera view takes its cameras: the camera is let go and held for two minutes from each sight of the
    // view; while it stays up, the hold runs from its first sight since the ignition came on.
    static void watchCarView() {
        String pano = StrikeUtilsKt.getSystemProperty("sys.byd.pano");
        String panoStart = StrikeUtilsKt.getSystemProperty("sys.byd.pano_start");
        boolean showing = pano != null && !pano.equals("0") || panoStart != null && !panoStart.equals("0")
                || "com.byd.avc".equals(frontPackage());
        CameraHealth health = cameraHealth();
        if (showing && !carViewShowing) {
            log(" debug Daemon the car's camera view is showing; letting go of the camera");
            health.noteProbe();
            closeCamera();
        } else if (showing) {
            health.extendView();
        }
        carViewShowing = showing;
    }

    // The recording the settings and the car's state call for now, or null: driving clips while the ignition
    // is on, then parked clips under continuous surveillance, or under smart surveillance the event recorder, which
    // keeps the frames before a sighting and writes a clip while an event wants it.
    public static Target desiredTarget() {
        VehicleStatus state = vehicleState.getRecentState();
        boolean on = state != null && Boolean.TRUE.equals(state.ignitionOn);
        if (recordingEnabled && on) {
            File dir = directory("storage.clipsDir");
            if (dir != null) {
                return new Target(dir, ClipTrigger.DRIVE, options("recording"));
            }
        }
        if (surveillanceMode == RecordMode.OFF || !parkedDisplay) {
            return null;
        }
        ClipTrigger trigger = surveillanceMode == RecordMode.CONTINUOUS ? ClipTrigger.PARKED
                : sentry.armed || eventSession != null ? ClipTrigger.EVENT : null;
        if (trigger == null) {
            return null;
        }
        File dir = directory("surveillance.eventsDir");
        if (dir == null) {
            dir = directory("storage.clipsDir");
        }
        return dir == null ? null : new Target(dir, trigger, options("surveillance"));
    }

    // Recording options from the settings under "recording." or "surveillance.".
    static RecordingOptions options(String prefix) {
        String minutes = SettingsStore.getString("recording.clipLengthMinutes", RecordingSettings.defaultValue("recording.clipLengthMinutes"));
        Integer fps = x0.s_2.r(SettingsStore.getString(prefix + ".frameRateFps", RecordingSettings.defaultValue("recording.frameRateFps")));
        Integer length = x0.s_2.r(minutes);
        FilterStrength lens = FilterStrength.levelCache.parse(SettingsStore.getString(prefix + ".lens", RecordingSettings.defaultValue("recording.lens")));
        return new RecordingOptions((length != null ? length : 3) * 60000L,
                SettingsStore.getString(prefix + ".quality", RecordingSettings.defaultValue("recording.quality")),
                SettingsStore.getString(prefix + ".codec", RecordingSettings.defaultValue("recording.codec")),
                fps != null ? fps : 30,
                SettingsStore.getBoolean("recording.audio", false),
                "reduced".equals(SettingsStore.getString(prefix + ".resolution", "full")),
                lens != null ? lens : FilterStrength.values()[0]);
    }

    public void startRecording(Target target) throws InterruptedException {
        lastRecordAttempt = SystemClock.elapsedRealtime();
        FrameBus bus = frameBus;
        if (bus == null) {
            return;
        }
        // Each clip, once its index is moved to the front, becomes the event clip.
        ClipRecorder recorder = new ClipRecorder(target.dir, target.mode, cabinAudio, folderPruner, silentFlag(),
                new DaemonCallback(1, null, CameraDaemon.class, "updateEventClip", "updateEventClip(Ljava/io/File;)V", 0, 0, 30), new StateSupplier(8));
        if (target.options.audio) {
            microphone.start();
        }
        if (recorder.startRecording(target.options, bus)) {
            clipRecorder = recorder;
            currentTarget = target;
            clipCount++;
        }
    }

    public boolean stopRecording() throws InterruptedException {
        ClipRecorder recorder = clipRecorder;
        if (recorder == null) {
            return true;
        }
        if (!recorder.stopRecording()) {
            fail("the recording did not stop");
            return false;
        }
        clipRecorder = null;
        currentTarget = null;
        return true;
    }

    public static boolean stopSurveillance() {
        if (sentry.armed) {
            log(" debug Sentry Off");
        }
        EventSession event = eventSession;
        if (event != null) {
            event.end();
            eventSession = null;
        }
        synchronized (sentry) {
            sentry.armed = false;
        }
        parkedWatchStarted.set(false);
        surveillanceArmed = false;
        return true;
    }

    // Arms the parked sentry once surveillance has the display, a report and a folder for its clips.
    public static void runSurveillance(File dir) {
        if (dir == null) {
            return;
        }
        synchronized (sentry) {
            if (!sentry.armed) {
                sentry.armed = true;
                sentry.currentGeneration++;
                log(" debug Sentry Starting surveillance");
                log(" debug Daemon surveillance is watching, saving to " + dir.getPath());
            }
        }
        parkedWatchStarted.set(true);
    }

    // What the settings ask to record now: driving clips as the recording mode's rule allows them in the car's state.
    public void checkTriggers() {
        recordingEnabled = CaptureRules.allowsCapture(SettingsStore.getString("recording.mode", RecordingSettings.defaultValue("recording.mode")), vehicleState.getRecentState());
        boolean surveillance = parkedSurveillance.a() != null;
        String mode = SettingsStore.getString("surveillance.mode", SurveillanceSettings.getDefault("surveillance.mode"));
        surveillanceMode = !surveillance ? RecordMode.OFF
                : "continuous".equals(mode) ? RecordMode.CONTINUOUS : RecordMode.SMART;
        // Switched off, the sentry stands down.
        if (surveillanceMode == RecordMode.OFF && sentry.armed) {
            stopSurveillance();
        }
        // The battery protection follows a changed limit.
        batteryLimit = SurveillanceSettings.getBatteryLimit();
        batteryTracker.limit = batteryLimit;
    }

    // A restart asked for by a settings change takes effect once no recording runs.
    public static void checkSchedules() {
        if (restartPending && clipRecorder == null) {
            restartPending = false;
            log(" debug Daemon the camera settings changed; reopening the camera");
            closeCamera();
        }
    }

    public void tickRecorder() {
        Target recording = currentTarget;
        if (clipRecorder != null && recording != null && recording.options.audio || liveRequested && liveAudio) {
            microphone.start();
        } else {
            microphone.stop();
        }
        recordingRequested = clipRecorder == null && desiredTarget() != null;
        autoRecording.set(clipRecorder != null && currentTarget != null && currentTarget.mode == ClipTrigger.DRIVE);
    }

    // The sentry's pass; then an event ends once it is no longer live and its flush time has passed.
    public void tickEvents() {
        sentryPass.tick();
        EventSession event = eventSession;
        if (event != null && !event.live && event.startedAt <= SystemClock.elapsedRealtime()) {
            eventSession = null;
            smartEvent = null;
        }
    }

    public static void updateEventClip(File clip) {
        eventClip = clip;
    }

    // True while the recording runs and its encoder is putting out video.
    public static boolean notificationDue() {
        ClipRecorder recorder = clipRecorder;
        VideoEncoder encoder;
        return recorder != null && recorder.isReadyToStart() && (encoder = recorder.activeEncoder) != null && encoder.lastOutputMs > 0;
    }

    public static void updateTimers(long now) {
        liveViewOpen = liveRequested || lensSession.active;
    }

    // A stop asked for from outside the loop ends it at the end of this pass.
    public static void pollCommands() {
        if (stopRequested.get()) {
            enabled = false;
        }
    }

    public static void checkStorage() {
        storageMonitor.syncStorage();
    }

    public static void stopLiveView() {
        liveRequested = false;
        liveAudio = false;
        lensSession.active = false;
        synchronized (liveLock) {
            liveLock.notifyAll();
        }
    }

    public static void endIteration() throws InterruptedException {
        Thread.sleep(1000L);
    }

    public static void refresh() {
        synchronized (liveLock) {
            liveLock.notifyAll();
        }
    }

    public static void refreshState() {
        refreshVehicleState();
        publishStatus();
    }

    // Reads the car's state from the car service; while that gives no ignition, the state the app reported
    // (vehicle command) stands in.
    public static void refreshVehicleState() {
        vehicleState.refresh();
        VehicleStatus state = vehicleState.getRecentState();
        VehicleStatus reported = vehicle.current();
        if ((state == null || state.ignitionOn == null) && reported != null && reported.ignitionOn != null) {
            synchronized (vehicleState) {
                vehicleState.applyState(reported, ((Number) vehicleState.clock.invoke()).longValue());
            }
        } else if (state != null) {
            // What the car service says stands over the app's reports: the status, the vehicle command and the
            // battery alerts read it from the tracker.
            synchronized (vehicle) {
                vehicle.reported = state;
                vehicle.publish(state, ((Number) vehicle.clock.invoke()).longValue());
            }
            // The car is on: parked power claimed outside a parked session has done its part.
            if (Boolean.TRUE.equals(state.ignitionOn) && ReportBody.INSTANCE.isPending()) {
                ReportBody.INSTANCE.releasePower();
            }
        }
    }

    public static String recordingCopy() {
        ClipRecorder recorder = clipRecorder;
        return recorder != null ? recorder.copyError : null;
    }

    public static File currentCacheFile() {
        Target target = currentTarget;
        return target != null ? new File(target.dir, ".cache") : null;
    }
}
