/*
 * Merged run of marks with the same label, built by EventStore.buildEvent: endMs lies 500 ms past
 * the last mark merged in.
 */
package app.events;

import app.functions.Intrinsics;

public final class MarkSpan {
    public final String distance;
    public final long endMs;
    public final String seen;
    public final long startMs;

    public MarkSpan(long startMs, long endMs, String seen, String distance) {
        Intrinsics.checkNotNullParameter(seen, "seen");
        this.startMs = startMs;
        this.endMs = endMs;
        this.seen = seen;
        this.distance = distance;
    }
}
