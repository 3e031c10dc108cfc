/*
 * One event clip, built by EventStore.buildEvent from its file name and optional JSON sidecar. The
 * superclass receives the size, the id and ClipListing.lfnEntryCount(id). id, kind, date and time
 * must be non-null. seen, distance, heroCamera, width, height and identity may be null. marks and
 * deterrents are stored as given and are often the shared empty list.
 */
package app.events;

import java.util.List;

import app.camera.CameraSide;

import app.functions.Intrinsics;

import app.storage.ClipEntry;
import app.storage.ClipIdentity;
import app.storage.ClipListing;

public final class RecordedEvent extends ClipEntry {
    public final String id;
    /**
     * buildEvent fills this from the parsed timestamp's intervalMs.
     */
    public final long durationMs;
    public final String date;
    public final float score;
    public final String seen;
    public final EventKind kind;
    public final ClipIdentity identity;
    public final String distance;
    public final String time;
    public final boolean rear;
    public final Integer height;
    public final CameraSide heroCamera;
    public final boolean notified;
    /**
     * Holds MarkSpan values when built by buildEvent, though it is typed as Object.
     */
    public final Object marks;
    public final Object deterrents;
    public final boolean nativeCamera;
    public final Integer width;

    public RecordedEvent(String id, long durationMs, long size, EventKind kind, String seen, float score, String date, String time, List marks, boolean nativeCamera, ClipIdentity source, boolean rear, Integer width, Integer height, String distance, CameraSide heroCamera, boolean notified, List deterrents) {
        super(size, id, ClipListing.lfnEntryCount(id));
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(time, "time");
        this.id = id;
        this.durationMs = durationMs;
        this.kind = kind;
        this.seen = seen;
        this.score = score;
        this.date = date;
        this.time = time;
        this.marks = marks;
        this.nativeCamera = nativeCamera;
        this.identity = source;
        this.rear = rear;
        this.width = width;
        this.height = height;
        this.distance = distance;
        this.heroCamera = heroCamera;
        this.notified = notified;
        this.deterrents = deterrents;
    }
}
