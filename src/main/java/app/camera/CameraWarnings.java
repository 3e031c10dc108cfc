/*
 * Constant sets of single-letter mode codes and of the user-facing messages explaining why the
 * camera is off for the current drive.
 */
package app.camera;

import java.util.Set;

public abstract class CameraWarnings {
    public static final Set MODE_CODES = e0.f0_2.g(new String[]{"D", "N", "M", "S"});
    public static final Set REASON_MESSAGES = e0.f0_2.g(new String[]{"Off for this drive because the car's screen would not show it", "Off for this drive because the screen could not keep up", "Off for this drive because the car stopped answering"});
}
