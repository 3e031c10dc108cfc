package app.report;

import app.functions.Intrinsics;

/**
 * A value pair of a time in milliseconds since the epoch and a text saying what happened then.
 */
public final class TimestampedItem {
    public final long timestamp;

    public final String description;

    public TimestampedItem(long timestamp, String what) {
        Intrinsics.checkNotNullParameter(what, "what");
        this.timestamp = timestamp;
        this.description = what;
    }
}
