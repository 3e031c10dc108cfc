// Progress of one probe call, filled in by its TimingEventListener and by ClipFetcher.fetch.
package app.strike2;

public final class ConnectionState {
    public volatile boolean connected;
    public volatile boolean tlsDone;
    public volatile boolean answered;
    public volatile boolean complete;
    public volatile Integer lastStatus;
    public volatile long lastBytes;
    public volatile long lastNanos;
    public final long createdNanos;

    public ConnectionState() {
        this.createdNanos = System.nanoTime();
        this.lastNanos = this.createdNanos;
    }
}
