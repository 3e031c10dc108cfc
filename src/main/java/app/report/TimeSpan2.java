/*
 * Holds an immutable start and end pair.
 */
package app.report;

public final class TimeSpan2 {
    public final long startMs;
    public final long endMs;

    public TimeSpan2(long j, long j2) {
        this.startMs = j;
        this.endMs = j2;
    }
}
