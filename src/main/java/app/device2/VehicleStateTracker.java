// The daemon's view of the car: the last status published and the last one reported. A report that comes within
// 20 s of the last change is only remembered, and is published once those 20 s have passed.
package app.device2;

import app.vehicle.VehicleStatus;

import kotlin.jvm.functions.Function0;

public final class VehicleStateTracker {
    private static final long SETTLE_MS = 20000L;

    public final Function0 clock = ElapsedRealtimeClock2.INSTANCE;
    public VehicleStatus published;
    public VehicleStatus reported;
    public long reportedAt;
    public Long lastChangeAt;
    public long changeCount;
    public boolean connected;

    public final synchronized void publish(VehicleStatus status, long now) {
        if (status == null ? this.published != null : !status.equals(this.published)) {
            this.lastChangeAt = now;
        }
        this.published = status;
    }

    public final synchronized VehicleStatus current() {
        VehicleStatus held = this.reported;
        if (held != null && !held.equals(this.published)) {
            long now = ((Number) this.clock.invoke()).longValue();
            Long changedAt = this.lastChangeAt;
            if (changedAt == null || now - changedAt < 0L || now - changedAt >= SETTLE_MS) {
                this.changeCount += 1L;
                publish(held, now);
            }
        }
        return this.published;
    }

    public final VehicleStatus latestStatus() {
        return current();
    }

    // Losing the car service drops the published status, so readers see it as unknown rather than stale.
    public final synchronized void notifyConnectionChanged(boolean connected) {
        this.connected = connected;
        if (!connected) {
            this.published = null;
            this.reported = null;
        }
    }
}
