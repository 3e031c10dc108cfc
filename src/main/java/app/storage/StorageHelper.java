// The recording storage as the clip API sees it: the volumes found on this car and which one the
// settings choose for recordings.
package app.storage;

import android.content.Context;

import app.device.SettingsStore;
import app.device2.ShellExecutor;
import app.vehicle.LruStore;

public final class StorageHelper {
    // The app's one instance, once made.
    public static StorageHelper INSTANCE;
    public final VolumeResolver volumes;

    public StorageHelper(Context context, ShellExecutor shell) {
        this.volumes = new VolumeResolver(context, shell);
        INSTANCE = this;
    }

    // A new storage location: the volume list is read again now through the shell, not at the next 15 s rescan.
    public final LruStore refresh(ShellExecutor shell) {
        VolumeTracker tracker = StorageCardsKt.volumeLock;
        synchronized (tracker.lock) {
            tracker.firstSeen = null;
        }
        return new VolumeResolver(null, shell).discover2();
    }

    // The known volumes by location, their generation and whether a scan is still running.
    public final LruStore status() {
        return this.volumes.discover2();
    }

    // "internal", "sd" or "usb".
    public static String currentStorageId() {
        return SettingsStore.getString("storage.location", RecordingSettings.defaultValue("storage.location"));
    }
}
