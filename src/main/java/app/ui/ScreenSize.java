package app.ui;

import app.core.CameraGuard;

/**
 * Declared from widest to narrowest, so ordinal order follows width.
 */
public enum ScreenSize {
    WIDE,
    MEDIUM,
    NARROW;

    public static final CameraGuard breakpoints = new CameraGuard(13);

    /** The size class of a screen this many dp wide. */
    public static ScreenSize fromWidth(int widthDp) {
        if (widthDp < 600) {
            return NARROW;
        }
        return widthDp < 960 ? MEDIUM : WIDE;
    }
}
