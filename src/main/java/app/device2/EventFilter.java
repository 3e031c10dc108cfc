// Decides whether parked recording should run: the parked-power settings and a stored flag, the car's lock state
// from its queue, and the parked intent the user left. active is the decision; sinceMillis holds back intents made
// before the last time recording was stopped or the car was parked.
package app.device2;

import app.vehicle.ElapsedRealtimeClock3;
import app.vehicle.VehicleStatus;

import system.ParkedIntentCache;

public final class EventFilter {
    // Gives the current ParkedPowerSettings.
    public final q0.a_2 source;
    // Gives the stored flag that allows parked recording at all.
    public final q0.a_2 store;
    public final Queue queue;
    public final ParkedIntentCache sink;
    // Finds the parked intent for a ParkedPowerSettings.
    public final q0.l_2 logger;

    public ParkedPowerSettings current;
    public boolean active;
    public Long sinceMillis;
    public long started;
    // When the queue was last asked for a fresh lock state.
    public Long untilMillis;

    public EventFilter(q0.a_2 source, q0.a_2 store, Queue queue, ParkedIntentCache sink, q0.l_2 logger) {
        this.source = source;
        this.store = store;
        this.queue = queue;
        this.sink = sink;
        this.logger = logger;
    }

    /** An intent counts while it is still valid and was made after sinceMillis. */
    public final boolean accepts(ParkedIntent intent) {
        if (intent == null) {
            return false;
        }
        long now = ((Number) ElapsedRealtimeClock3.ELAPSED_REALTIME.a()).longValue();
        if (intent.validUntilMs <= now) {
            return false;
        }
        Long since = this.sinceMillis;
        return since == null || (intent.startedAtMs != null && intent.startedAtMs.longValue() > since.longValue());
    }

    /**
     * The car's lock state as the filter sees it: refreshed from the car on request, and how long
     * it has been known since the car parked. Times are elapsed realtime.
     */
    public static final class Queue {
        public final q0.a_2 state;
        public VehicleStatus lockState;
        public long parkedAt;

        public Queue(q0.a_2 state) {
            this.state = state;
            this.parkedAt = nowMs();
        }

        public final synchronized void update(boolean parked) {
            if (parked) {
                this.parkedAt = nowMs();
            }
        }

        public final void refresh() {
            VehicleStatus status = (VehicleStatus) this.state.a();
            synchronized (this) {
                this.lockState = status;
            }
        }

        public final synchronized VehicleStatus lockState() {
            return this.lockState;
        }

        public final synchronized long lockAgeMs() {
            return nowMs() - this.parkedAt;
        }

        public final long nowMs() {
            return ((Number) ElapsedRealtimeClock3.ELAPSED_REALTIME.a()).longValue();
        }
    }
}
