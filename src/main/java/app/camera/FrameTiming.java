/*
 * Holds mutable frame counters and times; it has no behaviour.
 */
package app.camera;

public final class FrameTiming {
    public int frameCount;
    public long lastFrameMillis;
    public long totalMillis;
}
