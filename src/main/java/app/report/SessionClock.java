/*
 * Holds per-session timing context: the current vehicle status, a RootTask zone, the
 * elapsed-realtime clock and the time of the last reopen, which stays null until it is set.
 */
package app.report;

import app.bridge.RootTask;
import app.vehicle.VehicleStatus;

public final class SessionClock {
    public VehicleStatus current;
    public final RootTask zone;
    public final q0.a_2 clock;
    public Long lastReopenMs;

    public SessionClock(RootTask zone) {
        this.zone = zone;
        this.clock = ElapsedRealtimeClock.ELAPSED_REALTIME_CLOCK;
    }
}
