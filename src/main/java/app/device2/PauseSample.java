// One line of the drive log saying whether parked recording was paused at a time, and why.
package app.device2;

public final class PauseSample {
    public final long atMs;
    public final boolean paused;
    public final String reason;

    public PauseSample(long atMs, boolean paused, String reason) {
        this.atMs = atMs;
        this.paused = paused;
        this.reason = reason;
    }
}
