package app.report;

public final class ElapsedSpan {
    public final long startMs;

    public long endMs;

    public final String label;

    public ElapsedSpan(long startMs, String label, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.label = label;
    }

    /**
     * The result is in milliseconds, and is meaningful only when both ends come from the same
     * clock.
     */
    public final long duration() {
        return this.endMs - this.startMs;
    }
}
