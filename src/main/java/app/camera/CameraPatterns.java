/*
 * Regex of a fixed prefix, a captured digit run and an optional non-digit tail.
 */
package app.camera;

public abstract class CameraPatterns {
    public static final x0.i_2 DILINK_PATTERN = new x0.i_2("dilink(\\d+)(\\D.*)?", 0);
}
