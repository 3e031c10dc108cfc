package app.vehicle;

/**
 * Reads the car_service dump through its source, stamped with the elapsed time it was started at.
 * One read runs at a time; callers during it wait for it and share its answer, which is reused for
 * a second.
 */
public final class PowerStatusQuery {
    public final q0.a_2 readDump;
    public final q0.a_2 clock;
    public TimestampedText cachedStatus;
    public final Object lock = new Object();
    public final Object reading = new Object();

    public PowerStatusQuery(q0.a_2 readDump) {
        this.readDump = readDump;
        this.clock = ElapsedRealtimeClock3.INSTANCE;
    }

    public final TimestampedText currentStatus() {
        synchronized (this.reading) {
            synchronized (this.lock) {
                TimestampedText cached = this.cachedStatus;
                if (cached != null) {
                    long age = ((Number) this.clock.a()).longValue() - cached.timestamp;
                    // A negative age counts as stale.
                    if (0 <= age && age < 1000) {
                        return cached;
                    }
                }
            }
            return (TimestampedText) new LoadTask(this, ((Number) this.clock.a()).longValue(), 1).call();
        }
    }
}
