// One drive of the drive log: when it started and ended, how much of it was recorded and the longest gap without
// recording (null when not known).
package app.device2;

public final class DriveSession {
    public final long startMs;
    public final long endMs;
    public final Long recordedMs;
    public final Long longestGapMs;

    public DriveSession(long startMs, long endMs, Long recordedMs, Long longestGapMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.recordedMs = recordedMs;
        this.longestGapMs = longestGapMs;
    }
}
