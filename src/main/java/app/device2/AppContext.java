// Static helpers the app and the daemon share: the process's Context, the hotspot state, the geometry source the
// recorder reports, and the shell command that stops a package's processes.
package app.device2;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiManager;
import app.camera.CameraConfig;

public final class AppContext {
    private AppContext() {
    }

    // The app's Application, or in the daemon (no Application) the system context of its ActivityThread; null before either.
    public static Context current() {
        Context application = ActivityThread.currentApplication();
        if (application != null) {
            return application;
        }
        ActivityThread thread = ActivityThread.currentActivityThread();
        return thread != null ? thread.getSystemContext() : null;
    }

    // The hotspot (soft AP) state, or null when it cannot be read.
    public static Integer wifiState(WifiManager wifiManager) {
        if (wifiManager == null) {
            return null;
        }
        try {
            return Integer.valueOf(wifiManager.getWifiApState());
        } catch (SecurityException e) {
            return null;
        }
    }

    // A size kept from the configuration counts as assumed when a probe was needed and gave a reason instead.
    public static String geometrySource(CameraConfig config, Object profile, String probeReason) {
        String source = config.geometrySource;
        if ("configured".equals(source) && probeReason != null && probeReason.length() != 0) {
            return "assumed";
        }
        return source;
    }

    // Sends the signal to every process of the package.
    public static String stopCommand(int signal, String packageName) {
        return "for p in $(pidof " + packageName + "); do kill -" + signal + " $p; done";
    }
}
