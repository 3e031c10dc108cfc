/*
 * Debounces two boolean readings, car power and surveillance, so that a new value must persist for
 * POWER_STABLE_MS before it replaces the committed one. The first valid reading becomes a baseline
 * without an event. A committed power change is sent to the sink as "power_on" or "power_off"; a
 * committed surveillance "on" only arms a start event, which is sent as "surveillance_started" on
 * a call that allows it. Both methods are synchronized, so the committed and pending fields change
 * together.
 */
package app.device2;

public final class CarPowerTracker {

    public static final long POWER_STABLE_MS = 5000;

    public final DaemonAction sink;
    /**
     * The committed value stays null until the first valid reading; the pending value is the
     * candidate currently being timed.
     */
    public Boolean powerState, pendingPowerState, surveillanceState,
            pendingSurveillanceState;
    public boolean surveillanceStartPending;
    public long pendingPowerSince, pendingSurveillanceSince;

    public CarPowerTracker(DaemonAction sink) {
        this.sink = sink;
    }

    // A changed power state is only reported after it has held for POWER_STABLE_MS.
    public synchronized void updatePowerState(Boolean nextState, long nowMs) {
        // A missing reading or non-positive timestamp drops the candidate but keeps the committed
        // state, so the wait starts over.
        if (nextState == null || nowMs <= 0) {
            pendingPowerState = null;
            return;
        }
        if (powerState == null) {
            powerState = nextState;
            return;
        }
        if (powerState.equals(nextState)) {
            pendingPowerState = null;
            return;
        }
        if (r0.h_2.a(pendingPowerState, nextState)) {
            // Example: a candidate seen at 1000 is committed by a call at 6000 (5000 ms elapsed)
            // and still waits at 4000. If the clock went backwards, the code falls through and
            // restarts the timer at nowMs.
            if (nowMs >= pendingPowerSince) {
                if (nowMs - pendingPowerSince >= POWER_STABLE_MS) {
                    powerState = nextState;
                    pendingPowerState = null;
                    sink.invoke(nextState ? "power_on" : "power_off");
                }
                return;
            }
        }
        // A new candidate, or one whose timestamp went backwards, starts its wait from now.
        pendingPowerState = nextState;
        pendingPowerSince = nowMs;
    }

    // The start event is held back until a stable "on" state is seen while starting is allowed.
    public synchronized void updateSurveillance(
            Boolean nextState, boolean allowStartEvent, long nowMs) {
        if (nextState == null || nowMs <= 0) {
            pendingSurveillanceState = null;
            return;
        }

        if (surveillanceState == null) {
            surveillanceState = nextState;
        } else if (surveillanceState.equals(nextState)) {
            pendingSurveillanceState = null;
        } else if (r0.h_2.a(pendingSurveillanceState, nextState)) {
            if (nowMs >= pendingSurveillanceSince) {
                if (nowMs - pendingSurveillanceSince
                        >= POWER_STABLE_MS) {
                    surveillanceState = nextState;
                    pendingSurveillanceState = null;
                    // Committing "off" clears any start event still waiting.
                    surveillanceStartPending = nextState;
                }
            } else {
                pendingSurveillanceState = nextState;
                pendingSurveillanceSince = nowMs;
            }
        } else {
            pendingSurveillanceState = nextState;
            pendingSurveillanceSince = nowMs;
        }

        // This also runs when the state did not change, so an armed start is released on the first
        // later call that allows it; the early return above skips it.
        if (surveillanceStartPending && allowStartEvent) {
            surveillanceStartPending = false;
            sink.invoke("surveillance_started");
        }
    }
}
