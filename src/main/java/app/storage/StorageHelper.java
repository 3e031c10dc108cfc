// The recording storage as the clip API sees it: the volumes found on this car and which one the
// settings choose for recordings.
package app.storage;

import android.content.Context;

import app.device.SettingsStore;
import app.device2.ShellExecutor;
import app.vehicle.LruStore;
import app.vehicle.SettingCallback;

import java.io.File;

public final class StorageHelper {
    // The app's one instance, once made.
    public static StorageHelper INSTANCE;
    public final VolumeResolver volumes;

    public StorageHelper(Context context, ShellExecutor shell) {
        this.volumes = new VolumeResolver(context, shell);
        INSTANCE = this;
    }

    // A new storage location: the volume list is read again now through the shell, not at the next 15 s rescan, and
    // the chosen volume's clips folder becomes the one the daemon records into.
    public final LruStore refresh(ShellExecutor shell) {
        VolumeTracker tracker = StorageCardsKt.volumeLock;
        synchronized (tracker.lock) {
            tracker.firstSeen = null;
        }
        VolumeResolver resolver = new VolumeResolver(null, shell);
        LruStore found = resolver.discover2();
        File volume = resolver.locateVolume(currentStorageId());
        if (volume != null) {
            PathUtils.publishDirectory(shell, new File(PathUtils.normalizePath(volume.getPath()), "Strike/clips"), "storage.clipsDir", new SettingCallback(9));
        }
        return found;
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
