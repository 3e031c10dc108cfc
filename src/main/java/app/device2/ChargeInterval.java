// One park of the drive log: when it started and ended (null while it lasts), the charge at both ends, how long
// Strike watched, and the lowest 12 V reading.
package app.device2;

public final class ChargeInterval {
    public final long startMs;
    public final Long endMs;
    public final Integer socStart;
    public final Integer socEnd;
    public final Long watchedMs;
    public final Double lowVolts;

    public ChargeInterval(long startMs, Long endMs, Integer socStart, Integer socEnd, Long watchedMs, Double lowVolts) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.socStart = socStart;
        this.socEnd = socEnd;
        this.watchedMs = watchedMs;
        this.lowVolts = lowVolts;
    }
}
