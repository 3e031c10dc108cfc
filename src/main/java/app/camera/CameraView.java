/*
 * Lists the four camera views the code can name: STRIP, APA, NATIVE and REAR.
 */
package app.camera;

public enum CameraView {
    STRIP, APA, NATIVE, REAR
}
