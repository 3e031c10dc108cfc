package app.camera;

import java.lang.reflect.Constructor;

/**
 * The built-in camera settings (the fallback the legacy flip switches to, the DiLink 100 camera,
 * the AIS inputs) and the firmware checks that go with them: whether this head unit is a DiLink
 * 100, and which BYD camera classes load ("stack" in the recorder status).
 */
public abstract class LensDefaults {
    /** Settings the legacy camera flips to after 25 s of dark frames. */
    public static final CameraConfig FALLBACK = new CameraConfig(1, "pano_l", 1280, 720, null, 0, null, null, false, 0, "fallback", false, 3056);

    /** The camera a DiLink 100 uses when no camera is named avm. */
    public static final CameraConfig DILINK_100 = new CameraConfig(0, "pano_h", 1280, 720, null, 0, null, null, false, 0, "DiLink 100 model", false, 3056);

    /** The AIS capture with its default inputs 0 to 3. */
    public static final CameraConfig DEFAULT = new CameraConfig(0, "ais", 1280, 720, BackendType.AIS, 0, null, null, false, 0, "configured", false, 3040);

    /** The AIS capture for the Shark 6 profile; the code names no other inputs, so it takes 0 to 3 as well. */
    public static final CameraConfig SHARK6 = new CameraConfig(0, "ais", 1280, 720, BackendType.AIS, 0, null, null, false, 0, "configured", false, 3040);

    /** Builds a camera object through its (int id) constructor, which the firmware may hide. */
    public static final Object createCamera(Class cls, int cameraId) throws ReflectiveOperationException {
        Constructor constructor = cls.getDeclaredConstructor(Integer.TYPE);
        constructor.setAccessible(true);
        return constructor.newInstance(Integer.valueOf(cameraId));
    }

    /** The named class, or null when this firmware does not have it or it will not load. */
    public static final Class forClassName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** True when any of the names (model, product, device) reads dilink100, in any case. */
    public static final boolean isDiLink100(String... names) {
        for (String name : names) {
            if (name == null) {
                continue;
            }
            x0.f_2 match = CameraPatterns.DILINK_PATTERN.d(name);
            if (match != null && "100".equals(match.groupValues().get(1))) {
                return true;
            }
        }
        return false;
    }

    /** Which of the BYD camera classes load here, as "AVMCamera=true BmmCameraInfo=false". */
    public static final String describe() {
        return "AVMCamera=" + (forClassName("android.hardware.AVMCamera") != null)
                + " BmmCameraInfo=" + (forClassName("android.hardware.BmmCameraInfo") != null);
    }
}
