package app.camera;

public final class FrameRateLimiter {
    public final long intervalNanos;
    public long lastTime;
    public long nextAllowed;
    public final long toleranceNanos;

    public FrameRateLimiter(int fps) {
        // fps must be positive or this divides by zero. At 30 fps the interval is 33,333,333 ns
        // and the tolerance 8,333,333 ns.
        this.intervalNanos = 1000000000L / fps;
        this.toleranceNanos = this.intervalNanos / 4;
        this.nextAllowed = Long.MIN_VALUE;
        this.lastTime = Long.MIN_VALUE;
    }

    // Returns whether a frame with this timestamp should be let through at the configured rate.
    public final boolean shouldAccept(long timeNanos) {
        // Repeated or backwards timestamps are always rejected.
        if (timeNanos <= this.lastTime) {
            return false;
        }
        this.lastTime = timeNanos;
        long nextAllowed = this.nextAllowed;
        long interval = this.intervalNanos;
        if (nextAllowed != Long.MIN_VALUE && timeNanos - nextAllowed < interval) {
            // A frame up to the tolerance early is accepted. The schedule then advances by exactly
            // one interval, so the rate does not drift.
            if (timeNanos < nextAllowed - this.toleranceNanos) {
                return false;
            }
            this.nextAllowed = nextAllowed + interval;
            return true;
        }
        // First frame, or a gap of at least one interval: restart the schedule from this frame.
        this.nextAllowed = timeNanos + interval;
        return true;
    }
}
