// The suppliers of AdbWatch, by kind: 1 starts the watch (the settings observer and the queue worker) and gives the
// observer; 2 the current AdbStatus; 3 whether Wi-Fi is on; 4 whether a Wi-Fi network is joined; 5 one reconnect.
package app.device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.call.Supplier;

public final class RecorderStep implements Supplier<Object> {
    public final AdbWatch owner;
    public final int kind;

    public RecorderStep(AdbWatch owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object get() {
        Context context = this.owner.app;
        switch (this.kind) {
            case 1: {
                ChangeObserver observer = new ChangeObserver(this.owner);
                context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("adb_enabled"), false, observer);
                Thread thread = new Thread(new AdbWatchTask(this.owner, 1), "adb-watch");
                thread.setDaemon(true);
                thread.start();
                return observer;
            }
            case 2: {
                String value = Settings.Global.getString(context.getContentResolver(), "adb_enabled");
                Integer code = null;
                try {
                    code = value == null ? null : Integer.valueOf(value.trim());
                } catch (NumberFormatException ignored) {
                }
                return new AdbStatus(code, this.owner.shell.isConnected());
            }
            case 3: {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return wifi != null && wifi.isWifiEnabled();
            }
            case 4: {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities capabilities = connectivity == null ? null : connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
                return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
            case 5:
                return this.owner.shell.reconnect();
            default:
                throw new IllegalStateException("No step for kind " + this.kind);
        }
    }
}
