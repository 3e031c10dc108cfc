// What one HTTPS probe of the network report saw, stage by stage (ClipFetcher.fetch makes it).
package app.strike2;

public final class ProbeAttempt {
    public final boolean connected;
    public final boolean tlsDone;
    public final boolean answered;
    public final Integer status;
    public final long bodyBytes;
    /** The whole body was read. */
    public final boolean complete;
    public final boolean timedOut;
    /** Timed out with no data for at least 2 s. */
    public final boolean stalled;
    public final long elapsedMs;
    public final Throwable failure;

    public ProbeAttempt(boolean connected, boolean tlsDone, boolean answered, Integer status, long bodyBytes, boolean complete, boolean timedOut, boolean stalled, long elapsedMs, Throwable failure) {
        this.connected = connected;
        this.tlsDone = tlsDone;
        this.answered = answered;
        this.status = status;
        this.bodyBytes = bodyBytes;
        this.complete = complete;
        this.timedOut = timedOut;
        this.stalled = stalled;
        this.elapsedMs = elapsedMs;
        this.failure = failure;
    }
}
