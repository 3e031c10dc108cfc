package app.report;

public final class ElapsedSpan {
    public final long startNanos;

    public long endNanos;

    public final String label;

    public ElapsedSpan(long startNanos, String label, long endNanos) {
        this.startNanos = startNanos;
        this.endNanos = endNanos;
        this.label = label;
    }

    /**
     * The result is in nanoseconds, and is meaningful only when both ends come from the same
     * clock.
     */
    public final long duration() {
        return this.endNanos - this.startNanos;
    }
}
