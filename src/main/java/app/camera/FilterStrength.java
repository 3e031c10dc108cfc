/*
 * Four filter levels, each with a label, gain and offset; from NONE to STRONG the gain falls by
 * 0.15 per step while the offset never falls.
 */
package app.camera;

import app.core.CameraGuard;

public enum FilterStrength {
    NONE("none", 0.0f, 0.0f),
    LIGHT("light", -0.15f, 0.0f),
    MEDIUM("medium", -0.3f, 0.02f),
    STRONG("strong", -0.45f, 0.05f);

    public static final CameraGuard levelCache = new CameraGuard(10);

    public final float gain;

    public final String label;
    public final float offset;

    FilterStrength(String label, float gain, float offset) {
        this.label = label;
        this.gain = gain;
        this.offset = offset;
    }
}
