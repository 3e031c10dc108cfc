/*
 * Timing fields for a reset; reset() clears only lastMs, under the object lock.
 */
package app.storage;

public final class ResetTimestamps {
    public boolean active;
    public long lastMs;
    public long startMs;
    public long totalMs;

    public final synchronized void reset() {
        this.lastMs = 0L;
    }
}
