/*
 * Timestamped mark with a required seen label, an optional end time and an optional distance.
 */
package app.events;

import app.functions.Intrinsics;

public final class EventMark {
    public final long atMs;
    public final String distance;
    public final Long endMs;
    public final String seen;

    public EventMark(long atMs, Long endMs, String seen, String distance) {
        Intrinsics.checkNotNullParameter(seen, "seen");
        this.atMs = atMs;
        this.seen = seen;
        this.endMs = endMs;
        this.distance = distance;
    }

    /**
     * Builds a mark with no end. When bit 8 of mask is set the distance is dropped: mask 12 gives
     * null, mask 4 keeps it.
     */
    public EventMark(long atMs, String seen, String distance, int mask) {
        this(atMs, null, seen, (mask & 8) != 0 ? null : distance);
    }
}
