/*
 * Stateless decisions read only from their arguments: why a lens setting cannot be used, an
 * identity snapshot of a file, a folder listing through the media store client, the capture mode
 * to use when the vehicle locks, and whether a trigger allows capture in a vehicle state.
 */
package app.storage;

import app.camera.FilterStrength;
import app.vehicle.VehicleStatus;
import java.io.IOException;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

/**
 * The rules that decide whether a card may record and what lands on it.
 */
public abstract class CaptureRules {

    /**
     * Returns null when nothing blocks the lens. Reasons are tried in order, so reduced resolution
     * wins over a lens setting, and only an even streamFlags with segment sizes present passes.
     * For example, streamFlags 3 yields the last reason.
     */
    public static String describeLensRejection(RecordingOptions options, int streamFlags, int[] segmentSizes) {
        return options.isReduced ? "reduced resolution"
                : options.lens != FilterStrength.NONE ? "lens correction"
                : segmentSizes != null && streamFlags % 2 == 0 ? null
                : "the camera strip does not split into even corners";
    }

    public static final ClipIdentity fileSnapshot(BasicFileAttributes attributes) {
        Object fileKey = attributes.fileKey();
        // Directories, special files and file systems that give no file key yield null, leaving no
        // identity to compare.
        if (!attributes.isRegularFile() || fileKey == null) return null;
        return new ClipIdentity(fileKey, attributes.size(), attributes.lastModifiedTime());
    }

    // Runs the client's query without its optional third argument
    public static List<MediaFile> listEntries(MediaStoreClient client, String path, String name) throws IOException {
        return client.listFolder(path, name, null);
    }

    public static final String resolveLockMode(boolean showLockToasts, String captureMode, VehicleStatus state, String onLock, long uptimeMs, boolean beforeOpen) {
        // Any early off result overrides captureMode. Null is returned only when the state or its
        // ignition reading is missing, after the checks that can run without them.
        if (!showLockToasts) return "off";
        if (state != null && r0.h_2.a(state.ignitionOn, Boolean.TRUE)) return "off";
        if ((state != null ? state.gear : null) != null && !r0.h_2.a(state.gear, "P")) return "off";
        // With no state this condition is not met, so a missing state falls through to the null
        // return below.
        if (onLock.equals("lock") && !(state != null
                ? !r0.h_2.a(state.doorsLocked, Boolean.FALSE) : !false)) return "off";
        // Ignition state unknown: no decision
        if (state == null || state.ignitionOn == null) return null;
        // The 60000 ms uptime window applies only to the lock setting, and only when beforeOpen is
        // false.
        if (onLock.equals("lock") && !r0.h_2.a(state.doorsLocked, Boolean.TRUE) && !beforeOpen
                && uptimeMs < 60000L) return "off";
        return captureMode;
    }

    public static final boolean allowsCapture(String trigger, VehicleStatus at) {
        // Continuous capture is allowed even with no vehicle state. Any trigger other than
        // continuous or driving gets false.
        if (trigger.equals("continuous")) return at == null || !r0.h_2.a(at.ignitionOn, Boolean.FALSE);
        if (!trigger.equals("driving")) return false;
        if (at == null || r0.h_2.a(at.ignitionOn, Boolean.FALSE)) return false;
        String it = at.gear;
        // Driving needs a known gear other than P.
        return it != null && !it.equals("P");
    }
}
