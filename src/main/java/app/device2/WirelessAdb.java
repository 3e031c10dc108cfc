// The daemon's car-facing helpers (one merged Kotlin file class): the screen's interactive state and a power key
// press (bodies in ScreenInteractiveFunction and PowerKeyPress), whether the car offers the mirror choice, and the
// parked rail writes for a camera platform.
package app.device2;

import app.device.CameraVersion;
import app.vehicle.DeviceProbe;

import java.util.ArrayList;
import java.util.List;

public final class WirelessAdb {
    // BYD feature ids of the parked rails. The first commit names no values, so these are plain placeholders.
    public static final int MCU_WAKE_ID = 1;
    public static final int CAMERA_RAIL_ID = 2;
    public static final int SENTRY_MODE_ID = 3;

    public static volatile boolean streaming;

    private WirelessAdb() {
    }

    public static Boolean screenInteractive() {
        return (Boolean) ScreenInteractiveFunction.INSTANCE.invoke();
    }

    public static void pressPowerKey() {
        PowerKeyPress.INSTANCE.invoke();
    }

    /** The mirror choice exists when BYD's Sentry app is installed and the car takes parked rail writes. */
    public static boolean hasFeature(boolean sentryInstalled, CameraVersion profile, boolean nativeTransport) {
        return sentryInstalled && !DeviceProbe.isLegacyDilink5(profile, nativeTransport);
    }

    /**
     * The rail writes a parked hold needs: MCU wake on the power device, the camera rail vote on the special device
     * when camera is set, and the car's sentry mode when sentry is set. A DiLink 5 without native transport gets none.
     */
    public static List<ParkedRailWrite> buildFeatureList(CameraVersion profile, boolean nativeTransport, boolean camera, boolean sentry) {
        List<ParkedRailWrite> writes = new ArrayList<ParkedRailWrite>();
        if (DeviceProbe.isLegacyDilink5(profile, nativeTransport)) {
            return writes;
        }
        writes.add(new ParkedRailWrite(MCU_WAKE_ID, true));
        if (camera) {
            writes.add(new ParkedRailWrite(CAMERA_RAIL_ID, false));
        }
        if (sentry) {
            writes.add(new ParkedRailWrite(SENTRY_MODE_ID, true));
        }
        return writes;
    }
}
