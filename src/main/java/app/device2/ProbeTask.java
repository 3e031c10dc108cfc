// Small suppliers the minifier merged into one class; kind picks the body: 4 the socket factory the app's HTTP
// clients use, 5 the hidden Socket.getFileDescriptor$ method (null when the runtime has none), 8 no stop reason
// for a report section that ignores the report's budget, 9 the pairing service's HTTP client, 10 the wall clock,
// 15, 18, 23 and 29 the time since boot, 26 the head unit's camera platform, 30 whether the report reads the car service,
// 1 the screen size from "wm size", 31 the chip name the load score scales by (28 the report's platform), 32 whether
// parked surveillance is on, 25 whether adbd authorised the app's shell, 33 whether the app has a connected network, 34
// whether the mirrors stay folded while parked (the surveillance settings' mirrorsSleep). The model report's parts: 27
// Strike's log, 35 BYD's signal IDs with where they came from, 36 the storage system's commands, 37 the gear signal,
// 38 the network's rows, 39 ADB as sampled now.
package app.device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import app.bridge.ResponseSink;
import app.call.Supplier;
import app.camera.LensDefaults;
import app.events.SurveillanceSettings;
import app.device.CameraVersion;
import app.device.DeviceProfiles;
import app.lang.Pair;
import app.report.DumpParsers;
import app.strike.ListBuilder;
import app.strike2.NetworkReport;
import app.vehicle.BydDeviceProbe;
import app.vehicle.ClassLoadFunction2;
import app.vehicle.DiLinkGearReader;
import app.vehicle.VehicleSignalParser;
import app.vehicle.VehicleService;
import app.report.ClientProvider;
import com.brarobex.StrikeApp;

import java.lang.reflect.Method;
import java.util.Locale;
import java.net.Socket;

import javax.net.SocketFactory;

public final class ProbeTask implements ResponseSink, SystemInfoProvider<Object> {
    public final int kind;
    // Kind 30's device family supplier (kind 26), as the report hands it in.
    public final Supplier family;

    public ProbeTask(int kind) {
        this.kind = kind;
        this.family = null;
    }

    public ProbeTask(Supplier family) {
        this.kind = 30;
        this.family = family;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 1:
                return ScreenProbe.readScreenSize();
            case 4:
                return SocketFactory.getDefault();
            case 5:
                try {
                    Method method = Socket.class.getDeclaredMethod("getFileDescriptor$");
                    method.setAccessible(true);
                    return method;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            case 8:
                return null;
            case 9:
                return new ClientProvider(1).get();
            case 10:
                return Long.valueOf(System.currentTimeMillis());
            case 15:
            case 18:
            case 23:
            case 29:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 26:
                return DeviceProfiles.currentProfile();
            case 30:
                // Whether this car's report reads the car service: only when BYD's vehicle service answers.
                return Boolean.valueOf(VehicleService.isAvailable());
            case 25:
                return Boolean.valueOf(AppContext.current() instanceof StrikeApp && ((StrikeApp) AppContext.current()).shell.isAuthorised());
            case 28:
            case 31:
                // ScoreCalculator's chip names: a DiLink 100 head unit, else the camera platform's name.
                return LensDefaults.isDiLink100(Build.MODEL, Build.PRODUCT, Build.DEVICE) ? "dilink100"
                        : DeviceProfiles.currentProfile().name().toLowerCase(Locale.ROOT);
            case 32:
                return Boolean.valueOf(SurveillanceSettings.isEnabled());
            case 33: {
                NetworkInfo network = ((ConnectivityManager) AppContext.current().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                return Boolean.valueOf(network != null && network.isConnected());
            }
            case 34:
                return Boolean.valueOf(SurveillanceSettings.isMirrorsFolded());
            case 27: {
                // The recorder's lines merged with the app's, as /api/logs gives them.
                String log = ((StrikeApp) AppContext.current()).services().hub.daemons.logText();
                if (log == null) {
                    throw new IllegalStateException("the recorder's log could not be read");
                }
                return log;
            }
            case 35: {
                String constants = BydDeviceProbe.dumpFeatureConstants(ClassLoadFunction2.loader);
                return new d0.b_2(constants, constants.length() == 0 ? "not declared" : "BYD's feature ids and constants");
            }
            case 36:
                return ListBuilder.of(new Pair[]{
                        new Pair("Volumes", DumpParsers.timedCommand(5, "sm list-volumes all", "")),
                        new Pair("Disks", DumpParsers.timedCommand(5, "sm list-disks", "")),
                        new Pair("Mounts", "timeout -s KILL 3 cat /proc/mounts 2>&1 | grep -E ' /(storage|mnt/media_rw)/'; true"),
                        new Pair("Free space", "timeout -s KILL 5 df /storage/* /mnt/media_rw/* 2>&1; true"),
                        new Pair("Storage service", DumpParsers.timedCommand(8, "dumpsys mount", " | head -n 400"))});
            case 37: {
                // Only DiLink 5 asks autoservice for the gear, by these property ids.
                if (DeviceProfiles.currentProfile() != CameraVersion.DILINK5) {
                    return null;
                }
                Object gear = DiLinkGearReader.INSTANCE.invoke();
                return new Pair("Gear signal", "ids " + VehicleSignalParser.cache.a() + ", " + (gear != null ? "answers " + gear : "no answer"));
            }
            case 38:
                return NetworkReport.buildNetworkReport(AppContext.current());
            case 39: {
                AdbWatcher watcher = ((StrikeApp) AppContext.current()).deviceMonitor.status;
                watcher.checkAdb(DaemonClient.isOk(DaemonClient.sendCommand(new DaemonClient(), "status")), null);
                AdbState state = watcher.lastState;
                return ListBuilder.of(new Pair[]{new Pair("ADB now", state != null ? state.describe() : "not sampled"),
                        new Pair("Shell connected", ((StrikeApp) AppContext.current()).shell.isConnected() ? "yes" : "no")});
            }
            default:
                throw new IllegalArgumentException("ProbeTask kind " + this.kind);
        }
    }
}
