/*
 * Tracks a retry run: attempts counted from 1, a fixed start time and a deadline that can be moved
 * later.
 */
package app.report;

public final class RetryState {
    public int attempts = 1;
    public final long startedAt;
    public long deadline;

    public RetryState(long j, long j2) {
        this.startedAt = j;
        this.deadline = j2;
    }
}
