package app.camera;

/**
 * Ends a hold when its timer fires, unless that hold has already ended or
 * been replaced by a newer one.
 */
public final class HoldExpiryTask implements q0.a_2 {

    public final IndicationHold indicator;

    public final int expectedGeneration;

    public final long scheduledAt;

    public HoldExpiryTask(IndicationHold indicator, int expectedGeneration, long scheduledAt) {
        this.indicator = indicator;
        this.expectedGeneration = expectedGeneration;
        this.scheduledAt = scheduledAt;
    }

    @Override
    public final Object a() {
        IndicationHold hold = indicator;
        // The generation check drops a timer left over from an earlier hold, so a stale timer
        // cannot end a newer hold.
        if (hold.active && this.expectedGeneration == hold.generation) {
            // Passing true makes the log line say the hold ended "after the hold".
            hold.endHold(this.scheduledAt, true);
        }
        return d0.g_2.a;
    }
}
