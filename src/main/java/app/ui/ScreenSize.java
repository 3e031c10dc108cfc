package app.ui;

import e.CameraGuard;

/**
 * Declared from widest to narrowest, so ordinal order follows width.
 */
public enum ScreenSize {
    WIDE,
    MEDIUM,
    NARROW;

    public static final CameraGuard breakpoints = new CameraGuard(13);
}
