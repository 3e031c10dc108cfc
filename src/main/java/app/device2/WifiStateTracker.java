package app.device2;

import app.vehicle.StrikeMapper;
import app.vehicle.VehicleStatus;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Thread-safe state for the car ignition read from the vehicle.
 *
 * A car-off read only takes effect once car-off reads have lasted {@code STRIKE_GRACE_MS}; a
 * reading without a car state may fall back to the previous state within {@code DROP_GRACE_MS}.
 */
public final class WifiStateTracker {
    public final Function0 stateSource;
    public final Function0 clock;
    public final Function1 notifier;

    public VehicleStatus currentState;
    public VehicleStatus previousState;
    public long lastStableTime;
    public long lastUpdate;
    public long epoch;

    // Set by a confirmed strike: until it passes, unconfirmed strikes are ignored and a new
    // car-off read is not applied. 0 otherwise.
    public long holdUntil;

    // Time of the last reading with a car state, of the first unconfirmed car-off read, and
    // since when the car has been off; null when none.
    public Long stableSince;
    public Long pendingSince;
    public Long dropSince;

    // The last car-on logged, or null before the first reading; repeated values stay quiet.
    public Boolean carOn;

    private static final long SEEN_FULL_MS = 10_000;
    private static final long DROP_GRACE_MS = 20_000;
    private static final long RECENT_MS = 20_000;

    // A car-off read only takes effect once car-off reads have lasted STRIKE_GRACE_MS.
    private static final long STRIKE_GRACE_MS = 2_000;

    public WifiStateTracker(
             Function0 stateSource,
             Function0 clock,
             StrikeMapper notifier,
             int defaults
    ) {
        // bits 2 and 4 of defaults select the default clock and notifier
        Function0 clockOrDefault = (defaults & 2) != 0 ? ElapsedRealtimeClock2.INSTANCE : clock;
        StrikeMapper notifierOrDefault = (defaults & 4) != 0 ? new StrikeMapper(23) : notifier;
        this.stateSource = stateSource;
        this.clock = clockOrDefault;
        this.notifier = notifierOrDefault;
    }

    /**
     * A confirmed strike at now = 5000 sets holdUntil to 15000. Until then unconfirmed strikes are
     * ignored and car-off reads are not applied. An unconfirmed strike clears the hold and starts
     * dropSince at now.
     */
    public synchronized void onStrike(boolean strikeConfirmed) {
        long now = ((Number) clock.invoke()).longValue();
        // An unconfirmed strike does nothing while a confirmed strike's hold runs.
        if (!strikeConfirmed && now < holdUntil) return;
        // Any refresh that read its state before this point drops its result.
        epoch++;
        holdUntil = strikeConfirmed ? now + SEEN_FULL_MS : 0L;
        pendingSince = null;
        previousState = null;
        currentState = new VehicleStatus(null, null, null, null, null, null, strikeConfirmed, null);
        lastUpdate = now;
        dropSince = strikeConfirmed ? null : now;
        logCarChange(strikeConfirmed);
    }

    // True while a car-off read waits for confirmation and the last applied state is not car-off.
    public synchronized boolean isPending() {
        return pendingSince != null
                && !(currentState != null && Intrinsics.areEqual(currentState.ignitionOn, false));
    }

    public void logCarChange(Boolean carOn) {
        // Only changes are reported. The first report says "is", later ones say "switched".
        if (carOn == null || carOn.equals(this.carOn)) return;
        notifier.invoke(this.carOn == null
                ? (carOn ? "the car is on" : "the car is off")
                : (carOn ? "the car switched on" : "the car switched off"));
        this.carOn = carOn;
    }

    /**
     * This method is not synchronized itself; callers must hold this object's lock, as refresh
     * does.
     */
    public final void applyState(VehicleStatus state, long observedAt) {
        long now = ((Number) clock.invoke()).longValue();
        Boolean carOn = state != null ? state.ignitionOn : null;

        // Example: the first car-off is seen at 1000. A read at 2500 still waits, and one at 3000
        // applies, unless the hold is running. A car-off while the state is already off applies at
        // once.
        if (Intrinsics.areEqual(carOn, false)
                && (currentState == null ? true : !Intrinsics.areEqual(currentState.ignitionOn, false))) {
            if (pendingSince == null) pendingSince = observedAt;
            if (now < holdUntil || observedAt - pendingSince < STRIKE_GRACE_MS) return;
        } else if (!Intrinsics.areEqual(carOn, false)) {
            pendingSince = null;
        }

        currentState = state;
        lastUpdate = observedAt;
        logCarChange(carOn);
        // Car on, or any gear other than "P", clears the drop. Unknown carOn in "P" leaves
        // dropSince as it is.
        if (Intrinsics.areEqual(carOn, true)
                || (state != null ? state.gear : null) != null && !Intrinsics.areEqual(state.gear, "P")) {
            dropSince = null;
            return;
        }
        if (Intrinsics.areEqual(carOn, false) && dropSince == null) {
            dropSince = now;
        }
    }

    public synchronized long getLastUpdate() {
        return lastUpdate;
    }

    public synchronized long getDropDuration() {
        // Returns 0 while no drop is running.
        return dropSince != null ? ((Number) clock.invoke()).longValue() - dropSince : 0L;
    }

    public void refresh() {
        long refreshEpoch;
        // The source is read outside the lock so a slow read does not block strikes. The epoch
        // check drops a read that spans a strike.
        synchronized (this) { refreshEpoch = epoch; }
        VehicleStatus live = (VehicleStatus) stateSource.invoke();
        synchronized (this) {
            if (refreshEpoch != epoch) return; // a strike fired while we were reading
            long now = ((Number) clock.invoke()).longValue();

            if ((live != null ? live.ignitionOn : null) != null) {
                stableSince = now;
                lastStableTime = now;
                previousState = live;
                applyState(live, now);
                return;
            }

            // Example: lastStableTime 40000 and now 55000 give 15000, which is below 20000, so
            // previousState is applied again with its own time. This needs lastStableTime to be
            // no earlier than stableSince.
            long dropDuration = now - lastStableTime;
            boolean withinGrace =
                    dropDuration >= 0 && dropDuration < DROP_GRACE_MS && lastStableTime >= (stableSince != null ? stableSince : 0L);
            VehicleStatus state = withinGrace && previousState != null ? previousState : live;
            applyState(state, withinGrace && previousState != null ? lastStableTime : now);
        }
    }

    // Returns the last state if read recently, otherwise null.
    public synchronized VehicleStatus getRecentState() {
        long now = ((Number) clock.invoke()).longValue();
        long timeSinceUpdate = now - lastUpdate;
        // A negative gap, for example after the clock is set back, counts as stale.
        return timeSinceUpdate >= 0 && timeSinceUpdate < RECENT_MS
                ? currentState
                : null;
    }
}
