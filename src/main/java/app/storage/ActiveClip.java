// The clip being written: its name, its start by the wall clock and by the recorder's clock, how
// far before its start its backfilled frames reach (ms), and the event time it was opened for (us).
package app.storage;

public final class ActiveClip {
    public final String activeValue;
    public final long startWall;
    public final long startMs;
    public final long lookbackMs;
    public final Long eventUs;

    public ActiveClip(String activeValue, long startWall, long startMs, long lookbackMs, Long eventUs) {
        this.activeValue = activeValue;
        this.startWall = startWall;
        this.startMs = startMs;
        this.lookbackMs = lookbackMs;
        this.eventUs = eventUs;
    }
}
