// Permission checks the app makes on itself: location (which lets Strike read the Wi-Fi state wireless ADB needs)
// and WRITE_SECURE_SETTINGS (granted through the shell).
package app.device2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarobex.StrikeApp;

public final class ShellUtils {
    private ShellUtils() {
    }

    public static boolean isLocationGranted(StrikeApp app) {
        return app.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteSecureSettings(Context context) {
        return context.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED;
    }
}
