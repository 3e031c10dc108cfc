// Battery protection: active (parked features rest) while the car's battery is under the limit or its 12 V battery
// reads low; highTempState says the 12 V battery was the cause.
package app.device;

public final class StateTracker {
    // Volts under which the 12 V battery counts as low.
    private static final double AUX_LOW_VOLTS = 11.8d;

    public volatile int limit;
    public volatile boolean active;
    public volatile boolean highTempState;

    public StateTracker(int limit) {
        this.limit = limit;
    }

    public final boolean isActive() {
        return this.active;
    }

    // percent null keeps the percent part as it was; aux is (volts, time) or null when unread.
    public final synchronized void update(Integer percent, d0.b_2 aux) {
        boolean auxLow = aux != null && ((Number) aux.b).doubleValue() < AUX_LOW_VOLTS;
        boolean percentLow = percent != null ? percent < this.limit : this.active && !this.highTempState;
        this.highTempState = auxLow && !percentLow;
        this.active = percentLow || auxLow;
    }
}
