// Which camera platform this head unit is: a firmware marker in the vendor labels wins, then AIS capture (SDK 30 or
// later, arm64 and a libais library), and otherwise the platform the saved camera profile names (LEGACY when it
// names none).
package app.device;

import android.os.Build;

import app.camera.CameraPatterns;
import app.lang.LazyHolder;
import app.vehicle.ProbeSupplier;

public final class DeviceProfiles {
    public static final LazyHolder ARM64 = new LazyHolder(new ProbeSupplier(26));
    public static final LazyHolder AIS_CLIENT = new LazyHolder(new ProbeSupplier(27));
    public static final LazyHolder AIS_TEST_UTIL = new LazyHolder(new ProbeSupplier(28));
    public static final LazyHolder LABEL_PROFILE = new LazyHolder(new ProbeSupplier(29));
    // Whether this is an Android 8.1 head unit, which ProbeSupplier 28 counts as having the AIS test library.
    public static final LazyHolder ANDROID_8_1_PROFILE = new LazyHolder(() -> Build.VERSION.SDK_INT == 27);

    private DeviceProfiles() {
    }

    public static CameraVersion currentProfile() {
        return resolveProfile(SettingsStore.getString("camera.profile", "auto"), Build.VERSION.SDK_INT,
                (Boolean) ARM64.get(), (Boolean) AIS_CLIENT.get() || (Boolean) AIS_TEST_UTIL.get(),
                (CameraVersion) LABEL_PROFILE.get());
    }

    public static CameraVersion current() {
        return currentProfile();
    }

    public static boolean isDiLink5Supported() {
        return Build.VERSION.SDK_INT >= 30 && (Boolean) ARM64.get()
                && ((Boolean) AIS_CLIENT.get() || (Boolean) AIS_TEST_UTIL.get());
    }

    public static CameraVersion resolveProfile(String configuredProfile, int sdk, boolean arm64, boolean hasAis, CameraVersion marker) {
        if (marker != null) {
            return marker;
        }
        if (sdk >= 30 && arm64 && hasAis) {
            return CameraVersion.DILINK5;
        }
        for (CameraVersion version : CameraVersion.values()) {
            if (version.name().equalsIgnoreCase(configuredProfile)) {
                return version;
            }
        }
        return CameraVersion.LEGACY;
    }

    // The platform named by a vendor label such as "dilink5_xxx": DiLink 3 is LEGACY; null when no label names one.
    public static CameraVersion profileFromLabels(String vendorDevice, String vendorName) {
        for (String label : new String[]{vendorDevice, vendorName}) {
            if (label == null) {
                continue;
            }
            x0.f_2 match = CameraPatterns.DILINK_PATTERN.d(label);
            if (match == null) {
                continue;
            }
            switch (match.groupValues().get(1)) {
                case "3":
                    return CameraVersion.LEGACY;
                case "4":
                    return CameraVersion.DILINK4;
                case "5":
                    return CameraVersion.DILINK5;
                default:
                    break;
            }
        }
        return null;
    }
}
