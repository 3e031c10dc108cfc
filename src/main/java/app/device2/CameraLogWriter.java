// Where the daemon keeps the camera system's log lines ("camera-system.log"), and whether the head unit is a
// DiLink 5 one, whose capture program logs under other tags.
package app.device2;

import java.io.File;

public final class CameraLogWriter {
    public final File path;
    public final boolean isDiLink5;

    public CameraLogWriter(File path, boolean isDiLink5) {
        this.path = path;
        this.isDiLink5 = isDiLink5;
    }
}
