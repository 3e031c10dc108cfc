/*
 * Describes one output stream of camera frames: its target surface, view, size, optional crop and
 * scaling, callbacks, frame-rate limiting and mutable per-stream counters. The constructor applies
 * defaults by bit mask before it stores the fields.
 */
package app.camera;

import android.view.Surface;

import app.vehicle.AccessHolder;

import java.util.List;

public final class CameraStream {
    public final boolean active;
    public final boolean mirrored;
    public final q0.l_2 onError;
    public final q0.l_2 onFrame;
    public final IntPair size;
    public final FilterStrength scaleMode;
    public final IntPair cropSize;
    public final Surface surface;
    public boolean ready;
    public boolean closing;
    public volatile boolean stopped;
    public volatile List pending;
    public List listeners;
    public final String streamName;
    public final CameraSide view;
    public final long frameIntervalNanos;
    public final FrameRateLimiter limiter;
    public volatile long lastFrameTime;
    public int droppedFrames;
    public int pendingFrames;
    public int frameCounter;
    public int lastSeq;
    public int retryCount;
    public int phase;
    public final AccessHolder frameQueue;


    /**
     * Mask bits: 16 clears onFrame, 64 sets scaleMode to NONE, 128 clears cropSize, 256 forces
     * active true, 1024 clears onError, and 512 turns mirrored off, which is otherwise always
     * true. Example: mask 528 gives a stream with no onFrame that is not mirrored.
     */
    public CameraStream(String name, Surface surface, CameraSide view, IntPair size, q0.l_2 onFrame, int fps, FilterStrength scaleMode, IntPair cropSize, boolean active, FrameCallback onError, int defaultsMask) {
        if ((defaultsMask & 64) != 0) {
            scaleMode = FilterStrength.NONE;
        }
        if ((defaultsMask & 16) != 0) {
            onFrame = null;
        }
        if ((defaultsMask & 128) != 0) {
            cropSize = null;
        }
        if ((defaultsMask & 256) != 0) {
            active = true;
        }
        if ((defaultsMask & 1024) != 0) {
            onError = null;
        }
        r0.h_2.e(name, "name");
        this.streamName = name;
        this.surface = surface;
        this.view = view;
        this.size = size;
        this.onFrame = onFrame;
        this.scaleMode = scaleMode;
        this.cropSize = cropSize;
        this.active = active;
        this.mirrored = (defaultsMask & 512) == 0;
        this.onError = onError;
        // A positive fps adds a limiter and a frame interval in nanoseconds, so 30 fps gives
        // 33333333; zero or negative fps means no limiter and an interval of 0.
        this.limiter = fps > 0 ? new FrameRateLimiter(fps) : null;
        this.frameIntervalNanos = fps > 0 ? 1000000000L / fps : 0L;
        this.frameQueue = new AccessHolder(2);
        this.phase = 1;
    }
}
