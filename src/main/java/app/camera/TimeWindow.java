package app.camera;

/** A time span with a fixed start and a movable end. */
public final class TimeWindow {

    public final long startMillis;

    /**
     * Only the end can move, and nothing here keeps it at or after the start.
     */
    public long endMillis;

    public TimeWindow(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

}
