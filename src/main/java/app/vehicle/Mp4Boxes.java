package app.vehicle;

/**
 * One property sample from a car_service dump: its value, the dump's status for it, the time the
 * car reported it (elapsedRealtimeNanos) and, for the brake pedal, the event count. A sample that
 * disagrees with another of the same time is marked conflicting.
 */
public final class Mp4Boxes {
    public final Double rawValue;
    public final Integer dumpStatus;
    public final Long reportedNs;
    public final Long eventCount;
    public boolean conflicting;

    public Mp4Boxes(Double rawValue, Integer dumpStatus, Long reportedNs, Long eventCount) {
        this.rawValue = rawValue;
        this.dumpStatus = dumpStatus;
        this.reportedNs = reportedNs;
        this.eventCount = eventCount;
    }
}
