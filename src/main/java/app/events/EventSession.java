// A surveillance event the daemon is recording: startedAt (elapsed realtime, ms) stays ahead of now while the
// event still wants its clip flushed, and live marks an event still being watched.
package app.events;

public final class EventSession {
    public final long startedAt;
    public volatile boolean live;

    public EventSession(long startedAt, boolean live) {
        this.startedAt = startedAt;
        this.live = live;
    }

    public final void end() {
        this.live = false;
    }
}
