package app.flags;

/**
 * Build flag object for the turn camera: camera() says whether the turn window is held off for
 * this build. No build holds it off, so it is always false (DispatchTask kind 5 is its reference).
 */
public final class CameraFlag {
    public static final CameraFlag INSTANCE = new CameraFlag();

    private CameraFlag() {
    }

    public final boolean camera() {
        return false;
    }
}
