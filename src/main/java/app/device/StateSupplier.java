package app.device;

import app.camera.CameraHealth;
import app.camera.OnceTokenReader;
import app.camera.PreviewSession;
import app.camera.SilentFlag;
import app.camera.TurnCamera;
import app.device2.AppContext;
import app.device2.CameraLogWriter;
import app.device2.CameraRecovery;
import app.device2.DaemonAction;
import app.device2.DaemonAction;
import app.device2.EventSurface;
import app.device2.Paths;
import app.device2.ScanThrottle;
import app.device2.WifiNow;
import app.storage.ActiveClip;
import app.storage.ClipRecorder;
import app.storage.StorageMonitor;
import app.vehicle.DispatchTask;
import app.vehicle.VehicleService;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Display;

import com.brarobex.daemon.CameraDaemon;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

// One lambda class shared by many call sites; kind selects the body that runs.
public final class StateSupplier implements q0.a_2 {
    public final int kind;

    public StateSupplier(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a() {
        // Kinds 9 and 10, 8 and 17, and 18 and 20 run identical bodies. Any kind outside 0 to 30,
        // including negatives, falls to the screen summary.
        switch (this.kind) {
            case 0: return pbkdf2KeyFactory();
            case 1: return elapsedRealtimeMs();
            case 2: return noOp();
            case 3: return clearSilentFlag();
            case 4: return buildTurnCamera();
            case 5: return disabledOrStopRequested();
            case 6: return wifiManagerOrNull();
            case 7: return wifiNowOrNull();
            case 8: return activeRootDirs();
            case 9: return flagRestart();
            case 10: return flagRestart();
            case 11: return vehicleStateOrNull();
            case 12: return eventScreenUp();
            case 13: return eventScreenReady();
            case 14: return clipRecorderTriggerStateOrNull();
            case 15: return vehicleServiceAvailable();
            case 16: return clipRecorderActiveValueOrNull();
            case 17: return cleanupBufferRoots();
            case 18: return CameraDaemon.dirFor("surveillance.eventsDir");
            case 19: return storageAvailableClipRoots();
            case 20: return CameraDaemon.dirFor("surveillance.eventsDir");
            case 21: return buildCameraHealth();
            case 22: return new PreviewSession(new DaemonAction(3));
            case 23: return vehicleServiceActive();
            case 24: return StateSupplier.holdScan();
            case 25: return StateSupplier.logAccWithoutActivity();
            case 26: return frontAndRearReady();
            case 27: return surfaceActive();
            case 28: return buildCameraLogWriter();
            // The parked display's event (power.parked): while this process holds parked power.
            case 29: return app.device2.ReportBody.lock.isHeld();
            case 30: return CameraDaemon.driveStartedAt;
            default: return describeScreens();
        }
    }

    // kind 0 — PBKDF2 key factory; a missing algorithm is rethrown unchecked.
    private static SecretKeyFactory pbkdf2KeyFactory() {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            // The declared return type only satisfies the compiler. The original
            // NoSuchAlgorithmException itself propagates unwrapped, so a caller catching
            // RuntimeException will not see it.
            throw StateSupplier.<RuntimeException>rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so no ClassCastException occurs and the checked exception
        // escapes as is.
        throw (T) thrown;
    }

    // kind 1 — SystemClock.elapsedRealtime.
    private static Long elapsedRealtimeMs() {
        return SystemClock.elapsedRealtime();
    }

    // kind 2 — no-op.
    private static Unit noOp() {
        return Unit.INSTANCE;
    }

    // kind 3 — deletes the flag file and clears the flag.
    private static Unit clearSilentFlag() {
        SilentFlag flag = CameraDaemon.silentFlag();
        File file = flag.flagFile;
        if (file.exists()) {
            file.delete();
        }
        // The in-memory flag is cleared whether or not the delete succeeded.
        flag.flagged = false;
        return Unit.INSTANCE;
    }

    // kind 4 — TurnCamera backed by the "turn-refused" marker file.
    private static TurnCamera buildTurnCamera() {
        File rootDir = new File(Paths.baseDir, "turn-refused");
        CameraDaemon front2 = CameraDaemon.INSTANCE;
        Long version = CameraDaemon.appVersionCode();
        String fp = Build.FINGERPRINT;
        // A null fingerprint becomes an empty string, so the reader never receives null.
        if (fp == null) fp = "";
        // The refusal holds for this app version and firmware; the drive is the one the car is on (kind 30).
        StateSupplier callback = new StateSupplier(30);
        OnceTokenReader tokenReader = new OnceTokenReader(rootDir, version, fp, callback);
        // Names CameraDaemon.frontPackage by its JVM descriptor: no arguments, returns String.
        DispatchTask dispatch = new DispatchTask(0, front2, CameraDaemon.class, "frontPackage", "frontPackage()Ljava/lang/String;", 0, 0, 16);
        return new TurnCamera(tokenReader, dispatch);
    }

    // kind 5 — true while the daemon is disabled or a stop was requested.
    private static boolean disabledOrStopRequested() {
        // Disabled wins without reading the stop flag.
        if (!CameraDaemon.enabled) return true;
        if (CameraDaemon.stopRequested.get()) return true;
        return false;
    }

    // kind 6 — the WifiManager, or null without an app context.
    private static WifiManager wifiManagerOrNull() {
        Context ctx = AppContext.current();
        Object system = ctx != null ? ctx.getSystemService("wifi") : null;
        return system instanceof WifiManager wm ? wm : null;
    }

    // kind 7 — current Wi-Fi connection details; null when unavailable or not permitted.
    private static WifiNow wifiNowOrNull() {
        // Unchecked cast of the shared supplier's result. Null is handled on the next line.
        WifiManager wifi = (WifiManager) CameraDaemon.wifiManagerSupplier.a();
        if (wifi == null) return null;
        try {
            WifiInfo info = wifi.getConnectionInfo();
            int wifiState = wifi.getWifiState();
            // 1 and 3 are WIFI_STATE_DISABLED and WIFI_STATE_ENABLED. Transitional or unknown
            // states give null rather than false.
            Boolean enabled = wifiState != 1 && wifiState != 3 ? null : wifiState == 3;
            // Null info or any supplicant state short of COMPLETED gives false.
            boolean associated = (info != null ? info.getSupplicantState() : null) == SupplicantState.COMPLETED;
            Integer network = info != null ? info.getNetworkId() : null;
            // A negative id, such as -1 when no network is configured, becomes null.
            if (network != null && network < 0) network = null;
            String bssid = info != null ? info.getBSSID() : null;
            if (bssid != null) {
                // Locale.US keeps the lowercasing independent of the device locale.
                String lower = bssid.toLowerCase(Locale.US);
                // A valid address has 17 characters: six hex pairs and five colons. The all-02
                // value is the placeholder Android reports when the real address is withheld.
                if (lower.length() != 17 || lower.equals("02:00:00:00:00:00")) {
                    bssid = null;
                } else {
                    bssid = lower;
                }
            } else {
                bssid = null;
            }
            Integer freq = info != null ? info.getFrequency() : null;
            if (freq != null && freq <= 0) freq = null;
            Integer rssi = info != null ? info.getRssi() : null;
            // Keeps only -126..-1. For example, -127 (WifiInfo.INVALID_RSSI) and 0 become null,
            // while -60 is kept.
            if (rssi != null && (rssi < -126 || rssi >= 0)) rssi = null;
            return new WifiNow(enabled, associated, network, bssid, freq, rssi);
        } catch (SecurityException e) {
            // Any permission failure discards the whole snapshot rather than returning partial
            // fields.
            return null;
        }
    }

    // kind 8 — the clips and events directories.
    private static ArrayList<File> activeRootDirs() {
        File clips = CameraDaemon.dirFor("storage.clipsDir");
        File events = CameraDaemon.dirFor("surveillance.eventsDir");
        return CollectionsKt.arrayListOf(clips, events);
    }

    // kinds 9 and 10 — mark a restart as pending.
    private static Unit flagRestart() {
        CameraDaemon.restartPending = true;
        return Unit.INSTANCE;
    }

    // kind 11 — creates the vehicle service on first use and returns its state.
    private static Object vehicleStateOrNull() {
        VehicleService svc = CameraDaemon.vehicleService;
        // Without a context the field stays null, and a later call retries creation.
        if (svc == null) {
            Context ctx = AppContext.current();
            if (ctx != null) {
                DaemonAction eventScreen = new DaemonAction(5);
                DaemonAction vehicleAvailable = new DaemonAction(7);
                svc = new VehicleService(ctx, null, eventScreen, vehicleAvailable, 2);
            } else {
                svc = null;
            }
        }
        // Written back on every call, including the unchanged case.
        CameraDaemon.vehicleService = svc;
        return svc != null ? svc.vehicleStatus() : null;
    }

    // kind 12 — whether the event screen is up.
    private static boolean eventScreenUp() {
        return CameraDaemon.screenState.raised != null;
    }

    // kind 13 — scanning not paused, surface active and the event screen allowed.
    private static boolean eventScreenReady() {
        // All three conditions must hold. Scanning being paused alone blocks it.
        return !ScanThrottle.INSTANCE.isPaused() && EventSurface.active && CameraDaemon.eventScreenAllowed;
    }

    // kind 14 — the clip recorder's trigger state, if a recorder exists.
    private static Object clipRecorderTriggerStateOrNull() {
        ClipRecorder recorder = CameraDaemon.clipRecorder;
        return recorder != null ? recorder.triggerState : null;
    }

    // kind 15 — vehicle service created and available.
    private static boolean vehicleServiceAvailable() {
        return CameraDaemon.vehicleService != null && VehicleService.isAvailable();
    }

    // kind 16 — the value of the recorder's active clip, if any.
    private static Object clipRecorderActiveValueOrNull() {
        ClipRecorder recorder = CameraDaemon.clipRecorder;
        if (recorder == null) return null;
        ActiveClip active = recorder.activeClip;
        return active != null ? active.activeValue : null;
    }

    // kind 17 — the clips and events directories.
    private static ArrayList<File> cleanupBufferRoots() {
        File clips = CameraDaemon.dirFor("storage.clipsDir");
        File events = CameraDaemon.dirFor("surveillance.eventsDir");
        return CollectionsKt.arrayListOf(clips, events);
    }

    // kind 19 — the clips and events directories the storage monitor
    // does not report as unavailable.
    private static ArrayList<File> storageAvailableClipRoots() {
        // The result order is always clips before events.
        ArrayList<File> roots = CollectionsKt.arrayListOf(
            CameraDaemon.dirFor("storage.clipsDir"),
            CameraDaemon.dirFor("surveillance.eventsDir")
        );
        // The loop always runs twice, so storageMonitor must be non-null here. If both roots are
        // unavailable, the result is empty.
        StorageMonitor monitor = CameraDaemon.storageMonitor;
        ArrayList<File> keep = new ArrayList<>();
        for (Object root : roots) {
            File f = (File) root;
            if (!monitor.isUnavailable(f)) keep.add(f);
        }
        return keep;
    }

    // kind 21 — camera health backed by "camera-rest.state".
    private static CameraHealth buildCameraHealth() {
        String sysId = CameraRecovery.readBootId();
        File state = new File(Paths.baseDir, "camera-rest.state");
        return new CameraHealth(state, sysId).load();
    }

    // kind 23 — vehicle service created and active.
    private static boolean vehicleServiceActive() {
        VehicleService svc = CameraDaemon.vehicleService;
        return svc != null && svc.isActive();
    }

    // kind 24 — hold scanning for ten seconds, then refresh the daemon.
    private static Unit holdScan() {
        synchronized (ScanThrottle.INSTANCE) {
            // elapsedRealtime keeps wall-clock changes from shortening or extending the hold. For
            // example, now = 50000 holds scanning until 60000.
            ScanThrottle.holdUntil = SystemClock.elapsedRealtime() + 10000L;
        }
        // Called after the throttle lock is released.
        CameraDaemon.refresh();
        return Unit.INSTANCE;
    }

    // kind 25 — logs an ACC-on signal that came without any other activity.
    private static Unit logAccWithoutActivity() {
        String line = System.currentTimeMillis()
                + " debug ACC the car sent ACC on with no unlock, brake press, gear or movement in car service; staying parked";
        System.out.println(line);
        // The flush makes the line appear immediately rather than waiting in the buffer.
        System.out.flush();
        return Unit.INSTANCE;
    }

    // kind 26 — both the front and the rear flag are set.
    private static boolean frontAndRearReady() {
        return CameraDaemon.frontReady && CameraDaemon.rearReady;
    }

    // kind 27 — surface active, or checked and showing.
    private static boolean surfaceActive() {
        EventSurface surface = EventSurface.INSTANCE;
        // && binds tighter than ||. isShowing is called only when the surface is not active and
        // verifySurface is set.
        return EventSurface.active || CameraDaemon.verifySurface && surface.isShowing();
    }

    // kind 28 — CameraLogWriter for "camera-system.log".
    private static CameraLogWriter buildCameraLogWriter() {
        File path = new File(Paths.baseDir, "camera-system.log");
        boolean isDiLink5 = DeviceProfiles.isDiLink5Supported();
        return new CameraLogWriter(path, isDiLink5);
    }

    // Any other kind — a one-line summary of power, displays and the front app.
    private static String describeScreens() {
        String frontApp = CameraDaemon.frontPackage();
        boolean eventScreenUp = CameraDaemon.screenState.raised != null;
        Context context = AppContext.current();
        Boolean interactive;
        // The power and display lookups are guarded separately, so one failure still reports the
        // other.
        try {
            Object system = context != null ? context.getSystemService("power") : null;
            PowerManager power = system instanceof PowerManager ? (PowerManager) system : null;
            interactive = power != null ? power.isInteractive() : null;
        } catch (RuntimeException e) {
            interactive = null;
        }
        String displays = null;
        try {
            Object system = context != null ? context.getSystemService("display") : null;
            DisplayManager manager = system instanceof DisplayManager ? (DisplayManager) system : null;
            if (manager != null) {
                Display[] all = manager.getDisplays();
                if (all != null) {
                    displays = e0.k_2.E(all, ", ", new DaemonAction(17), 30);
                }
            }
        } catch (RuntimeException e) {
            // the display list is reported as unreadable
        }
        String power;
        // Three states: a null interactive value, from no context, no PowerManager or an
        // exception, prints "unreadable".
        if (Boolean.TRUE.equals(interactive)) {
            power = "awake";
        } else if (Boolean.FALSE.equals(interactive)) {
            power = "asleep";
        } else {
            power = "unreadable";
        }
        if (displays == null) {
            displays = "unreadable";
        }
        String front = frontApp == null ? "unreadable" : frontApp;
        String eventScreen = eventScreenUp ? "; Strike's event screen up" : "";
        // For example, "Android awake; displays unreadable; in front: unreadable", with the
        // event-screen suffix only while it is up.
        return "Android " + power + "; displays " + displays + "; in front: " + front + eventScreen;
    }
}
