// Paths of a recording volume: its root as one spelling (no "." or ".." parts, no trailing
// slash), and the folder its clips are recorded into.
package app.storage;

import java.io.File;

public abstract class PathUtils {
    public static String normalizePath(String path) {
        return new File(path).toPath().normalize().toString();
    }

    public static File clipDirectory(CameraEntry volume) {
        return new File(normalizePath(volume.root.getPath()), "Strike/clips");
    }
}
