/*
 * Mutable per-deterrent state: a FrameBus detector, a float level and its own FrameSink throttle.
 */
package app.events;

import app.camera.FrameBus;
import app.camera.FrameSink;

public final class DeterrentState {
    public FrameBus detector;
    public float level;
    public final FrameSink throttle = new FrameSink(1000L, 6);
}
