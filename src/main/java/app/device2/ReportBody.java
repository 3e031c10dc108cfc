// The process's hold on the car's parked power: a slot of the shared parked-rails lock (the daemon's parked
// session and the app's recorder recovery each claim it), a wake lock and the parked rails (PowerRails) while it is
// held. The daemon's parked session (surveillance) starts and stops on it. On a DiLink 100 the sentry heartbeat
// (KeepAwakeController) asks the car to stay awake while the power is held.
package app.device2;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import app.camera.LensDefaults;
import app.camera.MediaRequestHandler;
import app.camera.TurnCamera;
import app.device.CameraVersion;
import app.device.DeviceProfiles;
import app.device.StateSupplier;
import app.dispatch.RouteDispatcher;
import app.events.SurveillanceSettings;
import app.vehicle.DaemonCallback;
import app.vehicle.VehicleService;

import com.brarobex.daemon.CameraDaemon;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import system.PowerRails;

public final class ReportBody {
    public static final ReportBody INSTANCE = new ReportBody();

    // Slot 1 is the daemon's (shell uid), slot 2 the app's.
    public static final FileLockHolder lock = new FileLockHolder(new File(Paths.lockDir, "parked-rails.lock"),
            Process.myUid() == 2000 ? 1 : 2);

    // BYD's power device (cache) and special device (lock), opened on first use and retried every 30 s.
    public static final MediaRequestHandler mediaHandler = devices();

    // The platform stored in the lock by whoever claimed it first.
    public static volatile CameraVersion parkedVersion;
    // True once a parked session has started on the claimed power; cleared when the power goes.
    public static volatile boolean started;
    public static volatile boolean surveillanceOff;
    // True while the daemon's parked session runs.
    public static volatile boolean active;
    // True while the parked rails are written on.
    public static volatile boolean rails;
    public static volatile PowerManager.WakeLock wakeLock;
    // The sentry heartbeat of the last hold on a DiLink 100; null before one.
    public static volatile KeepAwakeController keepAwake;

    private ReportBody() {
    }

    public static CameraVersion platform() {
        return DeviceProfiles.currentProfile();
    }

    /** Claims parked power when the car parks (the daemon's power.parked); true when it is held. */
    public synchronized boolean prepareParked() {
        if (lock.isHeld()) {
            return true;
        }
        try {
            if (!lock.tryAcquire(platform().ordinal())) {
                return false;
            }
        } catch (IOException e) {
            Notifications.logLine("warn", "Rails", "the parked-rails lock could not be used: " + e.getMessage());
            return false;
        }
        Integer stored = lock.parkedPlatform;
        parkedVersion = stored != null ? CameraVersion.entries.get(stored.intValue()) : platform();
        if (!started) {
            surveillanceOff = !SurveillanceSettings.isEnabled();
            updatePowerState();
            updateStatus();
            updateNotification();
        }
        return true;
    }

    /**
     * Starts the parked session: claims the power (tries times), then runs onActive and ends any
     * turn-camera session, which has no place while parked.
     */
    public static void start(Function0 onActive, Function0 turnCamera, int tries) {
        synchronized (INSTANCE) {
            if (active) {
                return;
            }
            boolean held = false;
            for (int i = 0; i < tries && !held; i++) {
                held = INSTANCE.prepareParked();
            }
            if (!held) {
                return;
            }
            active = true;
            started = true;
        }
        onActive.invoke();
        ((TurnCamera) turnCamera.invoke()).endSession();
        updateNotification();
    }

    /**
     * Ends the parked session and lets its power go, so none is left held once parked work ends. Power claimed for
     * the parked display (power.parked) outside a session stays until the car comes on.
     */
    public synchronized void stop() {
        boolean session = active;
        active = false;
        if (session && lock.isHeld()) {
            releasePower();
        }
    }

    /** True while parked power is held for something other than the daemon's own session. */
    public boolean isPending() {
        return !active && lock.isHeld();
    }

    public boolean keepsPanel() {
        return active && !surveillanceOff;
    }

    public boolean needsPanel() {
        return active;
    }

    /**
     * Gives up this process's slot; the rails are written off only when no other slot still
     * holds them. False when the lock could not be given up.
     */
    public synchronized boolean releasePower() {
        boolean released;
        try {
            released = lock.runExclusive(() -> {
                applyRails(false);
                return Unit.INSTANCE;
            });
        } catch (IOException e) {
            Notifications.logLine("warn", "Rails", "the parked-rails lock could not be given up: " + e.getMessage());
            released = false;
        }
        if (released && !lock.isHeld()) {
            started = false;
            parkedVersion = null;
            PowerManager.WakeLock held = wakeLock;
            if (held != null && held.isHeld()) {
                held.release();
            }
            KeepAwakeController heartbeat = keepAwake;
            if (heartbeat != null) {
                heartbeat.release();
            }
            updateNotification();
            return true;
        }
        return false;
    }

    /** Holds the wake lock and writes the rails on while the power is claimed. */
    public static void updatePowerState() {
        if (!lock.isHeld()) {
            return;
        }
        PowerManager.WakeLock held = wakeLock;
        if (held == null) {
            Context context = AppContext.current();
            if (context != null) {
                PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                held = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "strike:parked-power");
                held.setReferenceCounted(false);
                wakeLock = held;
            }
        }
        if (held != null && !held.isHeld()) {
            held.acquire();
        }
        if (!rails) {
            applyRails(true);
        }
        startKeepAwake();
    }

    /**
     * Starts the sentry heartbeat on a DiLink 100 whose powertrain is known (hybrid when the fuel gauges answer), its
     * writes and reads going to BYD's power device; it runs on its own thread until released and wound down.
     */
    static synchronized void startKeepAwake() {
        VehicleService vehicle = CameraDaemon.vehicleService;
        Boolean burnsFuel = vehicle != null ? vehicle.isHybrid() : null;
        KeepAwakeController running = keepAwake;
        if (!LensDefaults.isDiLink100(Build.MODEL, Build.PRODUCT, Build.DEVICE) || burnsFuel == null
                || running != null && running.state != SessionState.IDLE) {
            return;
        }
        RouteDispatcher write = new RouteDispatcher(2, PowerRails.INSTANCE, PowerRails.class, "write", "write(ILjava/lang/Object;)Z", 0, 0, 31);
        KeepAwakeController heartbeat = new KeepAwakeController(write, write,
                new DaemonCallback(1, PowerRails.INSTANCE, PowerRails.class, "read", "read(I)Ljava/lang/Integer;", 0, 0, 31),
                new StateSupplier(24));
        heartbeat.mode = burnsFuel ? PowertrainMode.HYBRID : PowertrainMode.ELECTRIC;
        heartbeat.mirrorsOpen = !SurveillanceSettings.isMirrorsFolded();
        heartbeat.state = SessionState.ENTERING;
        keepAwake = heartbeat;
        Thread thread = new Thread(() -> heartbeat(heartbeat), "keep-awake");
        thread.setDaemon(true);
        thread.start();
    }

    // Steps the heartbeat when it is due and sends its keep-alives, until it is idle again.
    static void heartbeat(KeepAwakeController heartbeat) {
        try {
            while (true) {
                synchronized (heartbeat) {
                    long now = SystemClock.elapsedRealtime();
                    if (now >= heartbeat.nextTickAt) {
                        heartbeat.tick(now);
                    }
                    if (heartbeat.state == SessionState.IDLE) {
                        return;
                    }
                    if (heartbeat.active) {
                        heartbeat.sendKeepAlive(now);
                    }
                }
                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
            // The daemon is going away.
        }
    }

    /** Saves the parked power state for the other process and the report. */
    public static void updateStatus() {
        new File(Paths.stateDir).mkdirs();
        Notifications.writeFileAtomically(new File(Paths.stateDir, "parked-power.state"),
                "held=" + lock.isHeld() + "\nplatform=" + parkedVersion + "\nrails=" + rails
                        + "\nsurveillance=" + (surveillanceOff ? "off" : "on") + "\n", "parked power");
    }

    public static void updateNotification() {
        Notifications.logLine("debug", "Rails", describeRest());
    }

    public static String describeRest() {
        KeepAwakeController heartbeat = keepAwake;
        String keepsAwake = heartbeat == null ? "" : ", keep-awake " + (heartbeat.state == SessionState.IDLE ? heartbeat.status
                : heartbeat.state.name().toLowerCase(Locale.ROOT)) + heartbeat.describe();
        if (!lock.isHeld()) {
            return "parked power not held" + keepsAwake;
        }
        return "parked power held on " + parkedVersion + (rails ? ", rails on" : ", rails off")
                + (active ? ", parked session running" : "") + keepsAwake;
    }

    private static void applyRails(boolean on) {
        PowerRails.applyRails(on);
    }

    private static MediaRequestHandler devices() {
        MediaRequestHandler handler = new MediaRequestHandler(0);
        handler.settings = (app.call.Supplier) PowerRails::powerDevice;
        handler.method = (app.call.Supplier) PowerRails::specialDevice;
        return handler;
    }
}
