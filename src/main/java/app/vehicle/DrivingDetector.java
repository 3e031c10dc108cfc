/*
 * Works out whether each ignition-on reading comes from a driver or from the car starting itself
 * while parked, and flags readings where no driver is seen. Each call to update first runs
 * checkTimeout to drop stale state, then passes any sample to recordSample, which keeps brakeTime
 * current. A reading with accessory power off records when parking began. A later power-up is
 * compared against that parking time, and findReason looks for gear, unlocked doors, speed or a
 * recent brake press. The fields hold the state shared between calls; update is synchronized, but
 * reset, checkTimeout and recordSample are not.
 */
package app.vehicle;

import app.call.Mapper;
import app.call.Supplier;
import app.lang.InvalidStateException;
import app.functions.Intrinsics;

// Decides whether a powered-up ignition means someone got into the car, or whether the car powered up
// by itself.
public final class DrivingDetector {
    public final Mapper log;
    public final q0.a_2 clock;

    public DrivingDetector(Mapper log) {
        this.log = log;
        this.clock = UptimeMillisSource.UPTIME_MILLIS;
    }

    public Long lastCheck;
    public long parkedSince;
    public long startTime;
    public boolean confirmed;
    public long lastPoweredTime;
    public boolean armed;
    public LruStore lastSample;
    public long brakeTime;

    private static final long STALE_MS = 30000;
    private static final long MAX_KEY_WINDOW_NANOS = 30000000000L;

    private static final long PRESS_WINDOW_MS = 2L;

    // Returns what settled the question -- gear, doors, moving or the brake -- or null while there is
    // nothing to decide on yet.
    public final String findReason(DiLinkObservation observation, ClipChannelState signals, BooleanProvider shifterState, long eventTime, long now) {
        String gear = (String) shifterState.get();
        // Park counts as no gear, so being in P never settles the question.
        if (gear != null && Intrinsics.areEqual(gear, "P")) {
            gear = null;
        }
        if (gear != null) return "gear " + gear;
        if (Intrinsics.areEqual(observation.locked, Boolean.FALSE)) return "doors unlocked";
        Double speedValue = (Double) signals.codecConnection;
        double speed = speedValue != null ? speedValue.doubleValue() : 0.0;
        if (speed > 0.0) return "moving";
        String reason = null;
        // A brake press counts only if it came after parking began, and only if it is within
        // MAX_KEY_WINDOW_NANOS of either now or the event time; from the power-off branch both
        // arguments are now.
        if (brakeTime > parkedSince
                && (now - brakeTime <= MAX_KEY_WINDOW_NANOS || Math.abs(brakeTime - eventTime) <= MAX_KEY_WINDOW_NANOS)) {
            reason = "brake pressed";
        }
        return reason;
    }

    // Returns the observation as it is, or a copy flagged when the car shows no sign of a driver since
    // it was last parked.
    public final synchronized DiLinkObservation update(DiLinkObservation observation, BooleanProvider shifterState, long now) {
        ClipChannelState signals = observation.ignition;
        if (signals == null) return observation;

        checkTimeout();

        LruStore sample = (LruStore) signals.codec;
        if (sample != null) {
            // Once set, armed stays true, because neither reset nor checkTimeout clears it.
            armed = true;
            recordSample(sample);
        }

        if (!armed) return observation;

        Boolean accOn = observation.accOn;
        if (accOn == null) return observation;
        if (accOn.equals(Boolean.FALSE)) {
            Long eventTime = (Long) signals.eventListener;
            // Taking the max means parkedSince only moves forward, so an older event time never
            // rewinds it.
            parkedSince = Math.max(parkedSince, eventTime != null ? eventTime.longValue() : now);
            startTime = 0;
            confirmed = false;
            lastPoweredTime = 0;
            // On power-off, the reading is flagged only when nothing settles the question.
            boolean resolved = findReason(observation, signals, shifterState, now, now) != null;
            return DiLinkObservation.withDriverUnseen(observation, !resolved, 255);
        }

        if (!accOn.equals(Boolean.TRUE)) throw new InvalidStateException();

        // startTime holds the first powered-on update of this cycle and is cleared on power-off.
        if (startTime == 0) startTime = now;

        Integer transmitter = (Integer) signals.transmitter;
        // A reading with transmitter 2 after a power-up has already been seen neither confirms
        // driving nor logs again.
        boolean panelLike = transmitter != null && transmitter.intValue() == 2 && lastPoweredTime != 0;
        if (!signals.failed && !panelLike) {
            confirmed = true;
        }

        Long eventTime = (Long) signals.eventListener;
        long eventStart = eventTime != null ? eventTime.longValue() : startTime;
        Long powerTime = (Long) signals.finder;
        long powerStart = powerTime != null ? powerTime.longValue() : 0;
        // For example, an event at 500 and a power time of 800 give 800, which must be later than
        // a parkedSince of 600 for the checks below to run.
        long currentCycleStart = Math.max(eventStart, powerStart);
        if (confirmed || parkedSince == 0 || currentCycleStart <= parkedSince) {
            return observation;
        }

        String reason = findReason(observation, signals, shifterState, currentCycleStart, now);
        if (reason != null) {
            confirmed = true;
            log.apply("driving confirmed after the car powered up: " + reason);
            return observation;
        }

        // lastPoweredTime keeps the log to once per cycle start.
        if (lastPoweredTime != currentCycleStart) {
            lastPoweredTime = currentCycleStart;
            if (!panelLike) {
                log.apply("the car powered up while parked with no unlock, brake press, gear or movement; staying parked, as for a remote climate start");
            }
        }

        return DiLinkObservation.withDriverUnseen(observation, true, 247);
    }

    // Forgets everything once updates have stopped for longer than STALE_MS.
    public final void checkTimeout() {
        long now = ((Number) clock.get()).longValue();
        // The first call only records lastCheck.
        if (lastCheck != null && (now - lastCheck) > STALE_MS) {
            parkedSince = 0;
            startTime = 0;
            confirmed = false;
            lastPoweredTime = 0;
            lastSample = null;
            brakeTime = 0;
        }
        lastCheck = now;
    }

    // Forgets parking, power-up and brake state, as before a first update; the caller restores
    // what a saved reading remembers.
    public final void reset() {
        parkedSince = 0;
        startTime = 0;
        confirmed = false;
        lastPoweredTime = 0;
        lastSample = null;
        brakeTime = 0;
    }

    // Keeps the newest sample and remembers when it showed the brake being pressed.
    public final void recordSample(LruStore sample) {
        LruStore previous = lastSample;
        // A sample that is older or has the same timestamp is ignored and leaves lastSample
        // unchanged.
        if (previous != null && sample.timestamp <= previous.timestamp) return;

        Long valueDiff = previous == null || previous.store == null || sample.store == null
                ? null
                : (Long) sample.store - (Long) previous.store;

        // Apart from a flagged sample, the value must not have dropped, and either the previous
        // sample was flagged after parking or the value rose by an even step of at least
        // PRESS_WINDOW_MS. For example, 10 to 14 counts, while 10 to 13 does not.
        if (sample.flag || (previous != null && (valueDiff == null || valueDiff >= 0)
                && (previous.flag
                        ? previous.timestamp > parkedSince
                        : valueDiff != null && valueDiff >= PRESS_WINDOW_MS && valueDiff % 2 == 0))) {
            brakeTime = sample.timestamp;
        }

        // The sample is kept even when it shows no press, so the next diff is measured from it.
        lastSample = sample;
    }
}
