// Small suppliers the minifier merged into one class; kind picks the body: 4 the socket factory the app's HTTP
// clients use, 5 the hidden Socket.getFileDescriptor$ method (null when the runtime has none), 8 no stop reason
// for a report section that ignores the report's budget, 9 the pairing service's HTTP client, 10 the wall clock,
// 15, 18, 23 and 29 the time since boot, 26 the head unit's camera platform, 30 whether the report reads the car service,
// 1 the screen size from "wm size", 31 the chip name the load score scales by (28 the report's platform), 32 whether
// parked surveillance is on, 25 whether adbd authorised the app's shell, 33 whether the app has a connected network, 34
// whether the mirrors stay folded while parked (the surveillance settings' mirrorsSleep).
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
import app.device.DeviceProfiles;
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
            default:
                // Not written yet: kind 27 (Strike's log for the model report).
                throw new IllegalArgumentException("ProbeTask kind " + this.kind);
        }
    }
}
