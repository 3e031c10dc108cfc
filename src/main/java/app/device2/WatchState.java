/*
 * Mutable record of a watch session's timing and counters, restored and saved by StateFile.
 * startedAtMs and restarts are fixed at construction, while the other six fields can be updated in
 * place. equals and hashCode cover all eight fields.
 */
package app.device2;

public final class WatchState {
    public final long startedAtMs;
    public long tickAtMs;
    public long recordedMs;
    /**
     * May be null; StateFile writes null as -1.
     */
    public Long gapFromMs;
    public long longestGapMs;
    public boolean wanted;
    public int reopens;
    /**
     * StateFile sets this one higher than the stored value on each restore.
     */
    public final int restarts;

    public WatchState(long startedAtMs, long tickAtMs, long recordedMs, Long gapFromMs, long longestGapMs, boolean wanted, int reopens, int restarts) {
        this.startedAtMs = startedAtMs;
        this.tickAtMs = tickAtMs;
        this.recordedMs = recordedMs;
        this.gapFromMs = gapFromMs;
        this.longestGapMs = longestGapMs;
        this.wanted = wanted;
        this.reopens = reopens;
        this.restarts = restarts;
    }

    public String toString() {
        return "State(startedAtMs=" + this.startedAtMs + ", tickAtMs=" + this.tickAtMs + ", recordedMs=" + this.recordedMs + ", gapFromMs=" + this.gapFromMs + ", longestGapMs=" + this.longestGapMs + ", wanted=" + this.wanted + ", reopens=" + this.reopens + ", restarts=" + this.restarts + ")";
    }

    /**
     * Six of the hashed fields are mutable, so the hash changes whenever they do, which matters
     * for any hash-based collection holding the instance.
     */
    public int hashCode() {
        int result = Long.hashCode(this.startedAtMs);
        return (((((((((((((result * 31) + Long.hashCode(this.tickAtMs)) * 31) + Long.hashCode(this.recordedMs)) * 31) + (this.gapFromMs == null ? 0 : this.gapFromMs.hashCode())) * 31) + Long.hashCode(this.longestGapMs)) * 31) + Boolean.hashCode(this.wanted)) * 31) + Integer.hashCode(this.reopens)) * 31) + Integer.hashCode(this.restarts);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WatchState)) {
            return false;
        }
        WatchState watchState = (WatchState) other;
        return this.startedAtMs == watchState.startedAtMs && this.tickAtMs == watchState.tickAtMs && this.recordedMs == watchState.recordedMs && r0.h_2.a(this.gapFromMs, watchState.gapFromMs) && this.longestGapMs == watchState.longestGapMs && this.wanted == watchState.wanted && this.reopens == watchState.reopens && this.restarts == watchState.restarts;
    }
}
