/*
 * Names the camera backends; the masked CameraConfig constructor defaults to LEGACY.
 */
package app.camera;

public enum BackendType {
    LEGACY,
    APA,
    AIS,
    NORMAL,
    TEST
}
