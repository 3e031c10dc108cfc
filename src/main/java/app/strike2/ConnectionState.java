// Progress of one probe call, filled in by its TimingEventListener and by ClipFetcher.fetch.
package app.strike2;

public final class ConnectionState {
    public volatile boolean ready;
    public volatile boolean closed;
    public volatile boolean stopped;
    public volatile boolean stalled;
    public volatile Integer lastStatus;
    public volatile long lastBytes;
    public volatile long lastNanos;
    public final long createdNanos;

    public ConnectionState() {
        this.createdNanos = System.nanoTime();
        this.lastNanos = this.createdNanos;
    }
}
