/*
 * Camera states, each carrying a lowercase wireName; STOPPED_FOR_DRIVE uses "stopped".
 */
package app.camera;

public enum CameraState {
    OFF("off"),
    UNAVAILABLE("unavailable"),
    IDLE("idle"),
    ARMED("armed"),
    SHOWING("showing"),
    PREVIEW("preview"),
    STOPPED_FOR_DRIVE("stopped"),
    REFUSED("refused");

    public final String wireName;

    CameraState(String str) {
        this.wireName = str;
    }
}
