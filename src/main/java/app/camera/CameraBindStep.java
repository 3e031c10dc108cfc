/*
 * Enumerates four steps, declared in the order probe, rebind, wait and reopen.
 */
package app.camera;

public enum CameraBindStep {
    PROBE,
    REBIND,
    WAIT,
    REOPEN,
}
