package app.camera;

import app.core.CameraGuard;

/** The camera side to show, with its lowercase label. */
public enum CameraSide {
    /**
     * The label is stored separately, so renaming a constant does not change it.
     */
    ALL("all"),
    FRONT("front"),
    RIGHT("right"),
    REAR("rear"),
    LEFT("left");

    public final String label;

    public static final CameraGuard LOOKUP = new CameraGuard(9);

    CameraSide(String str) {
        this.label = str;
    }

}
