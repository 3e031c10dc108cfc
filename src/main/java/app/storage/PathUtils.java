// Paths of a recording volume: its root as one spelling (no "." or ".." parts, no trailing
// slash), the folder its clips are recorded into, and publishing a folder as a setting.
package app.storage;

import app.device.SettingsStore;
import app.device2.ShellExecutor;

import java.io.File;

import kotlin.jvm.functions.Function1;

public abstract class PathUtils {
    public static String normalizePath(String path) {
        return new File(path).toPath().normalize().toString();
    }

    public static File clipDirectory(CameraEntry volume) {
        return new File(normalizePath(volume.root.getPath()), "Strike/clips");
    }

    /**
     * Makes dir the folder the setting key names (the daemon records there), written through the
     * shell that owns the settings file. A failure is handed to log.
     */
    public static void publishDirectory(ShellExecutor shell, File dir, String key, Function1 log) {
        String path = normalizePath(dir.getPath());
        if (!SettingsStore.write(shell, key, path, false)) {
            log.invoke("could not set " + key + " to " + path);
        }
    }
}
