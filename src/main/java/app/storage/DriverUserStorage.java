/*
 * Reads the driver user index from settings and sets StorageRegistry.defaultStorage either to a
 * media store handler for that user or to null, logging each switch to standard output.
 * lastDriverUser remembers the last index applied, so a call with an unchanged setting does
 * nothing. The check and the update both run under the INSTANCE lock, so concurrent callers apply
 * a change once.
 */
package app.storage;

import android.os.Build;
import app.device.SettingsStore;
import app.vehicle.RemoteHandler;

/**
 * Points recording at the storage of the user set in "storage.driverUser" (API 31 and later), or back at system storage.
 */
public final class DriverUserStorage implements Status {

    /**
     * Starts at MIN_VALUE so that the first call normally applies the -1 default or a stored
     * index.
     */
    public static int lastDriverUser = Integer.MIN_VALUE;
    public static final DriverUserStorage INSTANCE = new DriverUserStorage();
    public static final DriverUserStorage SECONDARY = new DriverUserStorage();
    public static final DriverUserStorage TERTIARY = new DriverUserStorage();

    public static void applyDriverUser() {
        int index = SettingsStore.load().optInt("storage.driverUser", -1);
        int sdk = Build.VERSION.SDK_INT;
        synchronized (INSTANCE) {
            if (index == lastDriverUser) {
                return;
            }
            lastDriverUser = index;
            // Zero, the -1 default, any negative index, or an SDK below 31 all mean system
            // storage. The log line is written only when a handler was actually cleared.
            if (index <= 0 || sdk < 31) {
                if (StorageRegistry.defaultStorage != null) {
                    StorageRegistry.defaultStorage = null;
                    String line = System.currentTimeMillis() + " debug Storage Recording into system storage";
                    System.out.println((Object) line);
                    System.out.flush();
                }
            } else {
                // The same index goes to both the client and the mount filter.
                StorageRegistry.defaultStorage = new RemoteHandler(new MediaStoreClient(index), new MountIdFilter(index));
                String message = "Recording into user " + index + "'s own storage";
                String line = System.currentTimeMillis() + " debug Storage " + message;
                System.out.println((Object) line);
                System.out.flush();
            }
        }
    }
}
