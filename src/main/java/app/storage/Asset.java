// A recorded clip as its file name describes it: trigger, start time (durationMs holds the start,
// as in RecordedEvent), day and time text, camera layout and optional size, plus its identity.
package app.storage;

public final class Asset extends ClipEntry {
    public final long durationMs;
    public final ClipTrigger kind;
    public final String date;
    public final String time;
    public final boolean nativeOutput;
    public final ClipIdentity identity;
    public final boolean rear;
    public final Integer width;
    public final Integer height;

    public Asset(String name, long durationMs, long size, ClipTrigger kind, String date, String time, boolean nativeOutput, ClipIdentity identity, boolean rear, Integer width, Integer height) {
        super(size, name, ClipListing.lfnEntryCount(name));
        this.durationMs = durationMs;
        this.kind = kind;
        this.date = date;
        this.time = time;
        this.nativeOutput = nativeOutput;
        this.identity = identity;
        this.rear = rear;
        this.width = width;
        this.height = height;
    }
}
