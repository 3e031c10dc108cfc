// What the car lets Strike do: the runtime permissions the launcher asks for and whether ADB is on. StrikeApp keeps
// one as its app state; MainActivity marks the permission dialog and the foreground, and each refresh logs a change.
package app.diagnostics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.device.AppLog;

import java.util.ArrayList;
import java.util.List;

public final class StrikeSupport {
    // Location lets Strike read the Wi-Fi state that wireless ADB needs; storage lets it keep logs and reports
    // for the driver.
    public static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public final Context context;
    public volatile boolean requestingSystemDialog;
    public volatile boolean inForeground;
    public String lastState;

    public StrikeSupport(Context context) {
        this.context = context;
    }

    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0) == 1;
    }

    public void setInForeground(boolean foreground) {
        this.inForeground = foreground;
        if (foreground) {
            refresh();
        }
    }

    // Reads the support state again and logs it when it changed.
    public synchronized void refresh() {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        String state = "ADB " + (isAdbEnabled(context) ? "on" : "off")
                + (missing.isEmpty() ? ", all permissions granted" : ", missing " + String.join(", ", missing));
        if (!state.equals(lastState)) {
            lastState = state;
            AppLog.info("Support", state);
        }
    }
}
