/*
 * Turns the screen off with power-key presses, then polls to see whether the card reader loses
 * power while the screen stays off. All device inputs come through injected function objects: car,
 * deterrent, screen state, clock, key press and sleep. watchCardPower itself only sequences these
 * calls and logs outcomes to standard output. The first phase gets the screen off. The second
 * phase waits on cardPowerWait for the source and stops early when a condition shows the reader
 * kept power.
 */
package app.device2;

import app.device.StateSupplier;

import app.device.StateSupplier;

public final class CardPowerMonitor {
    public final StateSupplier screenOn;
    public final StateSupplier deterrent;
    public final q0.a_2 carOn;
    public final QuietMarker quiet;
    public final q0.a_2 cardPowerOn;
    public final q0.a_2 cardPowerOff;
    public final q0.l_2 cardPowerSet;
    public final q0.l_2 cardPowerWait;
    public final q0.a_2 screenInteractive;
    public final q0.a_2 powerKey;
    public final q0.a_2 elapsed;
    public final q0.l_2 sleeper;

    /**
     * Only screenOn, deterrent and carOn come from the caller; the remaining collaborators are
     * fixed defaults built here.
     */
    public CardPowerMonitor(StateSupplier screenOn, StateSupplier deterrent, StateSupplier carOn) {
        QuietMarker quiet = (QuietMarker) QuietProvider.instance.get();
        StateSupplier stateSupplier = new StateSupplier(22);
        StateSupplier stateSupplier2 = new StateSupplier(23);
        DaemonAction daemonAction = new DaemonAction(28);
        DaemonAction daemonAction2 = new DaemonAction(29);
        ScreenInteractiveFunction screenInteractiveFunction = ScreenInteractiveFunction.INSTANCE;
        PowerKeyPress powerKeyPress = PowerKeyPress.INSTANCE;
        ElapsedRealtimeTimer elapsedRealtime = ElapsedRealtimeTimer.INSTANCE;
        app.storage.SleepFunction sleepFunction4 = app.storage.SleepFunction.SLEEP;
        this.screenOn = screenOn;
        this.deterrent = deterrent;
        this.carOn = carOn;
        this.quiet = quiet;
        this.cardPowerOn = stateSupplier;
        this.cardPowerOff = stateSupplier2;
        this.cardPowerSet = daemonAction;
        this.cardPowerWait = daemonAction2;
        this.screenInteractive = screenInteractiveFunction;
        this.powerKey = powerKeyPress;
        this.elapsed = elapsedRealtime;
        this.sleeper = sleepFunction4;
    }

    public final void watchCardPower(String source) {
        Long screenOffAt;
        // Holds the elapsed-time reading taken just before the latest key press, which becomes the
        // screen-off time if the screen then reports off.
        long offAtCandidate = ((Number) this.elapsed.a()).longValue();
        int attempt = 0;
        // Presses the power key up to three times until the screen reports off
        while (true) {
            if (attempt >= 3) {
                // After three presses the result counts only if the screen is off by now, and
                // offAtCandidate is then the time taken before the third press.
                screenOffAt = r0.h_2.a(this.screenInteractive.a(), Boolean.FALSE) ? Long.valueOf(offAtCandidate) : null;
                break;
            } else if (((Boolean) this.carOn.a()).booleanValue() && !((Boolean) this.deterrent.a()).booleanValue()) {
                Boolean interactive = (Boolean) this.screenInteractive.a();
                if (r0.h_2.a(interactive, Boolean.FALSE)) {
                    screenOffAt = Long.valueOf(offAtCandidate);
                    break;
                }
                // An unknown screen state is treated the same as a failure to turn the screen off.
                if (interactive == null) {
                    screenOffAt = null;
                    break;
                }
                if (interactive.equals(Boolean.TRUE)) {
                    offAtCandidate = ((Number) this.elapsed.a()).longValue();
                    this.powerKey.a();
                    // The two-second sleep gives the screen time to change before it is checked
                    // again.
                    this.sleeper.d(2000L);
                    attempt++;
                } else {
                    throw new d0.a_2();
                }
            } else {
                screenOffAt = null;
                break;
            }
        }
        if (screenOffAt == null) {
            System.out.println((Object) (System.currentTimeMillis() + " warn Card the screen did not turn off, so the card reader kept its power"));
            System.out.flush();
            return;
        }
        long offAt = screenOffAt.longValue();
        // Each round asks cardPowerWait about the source; a false answer ends the loop and is
        // taken as the reader losing power.
        while (((Boolean) this.cardPowerWait.d(source)).booleanValue()) {
            String reason;
            if (!((Boolean) this.carOn.a()).booleanValue()) {
                reason = "the car was switched on";
            } else if (((Boolean) this.deterrent.a()).booleanValue()) {
                reason = "the deterrent needed the screen";
            } else if (r0.h_2.a(this.screenInteractive.a(), Boolean.TRUE)) {
                reason = "something turned the screen back on";
            } else if (((Number) this.elapsed.a()).longValue() - offAt >= 20000) {
                reason = "the car kept it powered for 20s";
            } else {
                reason = null;
            }
            if (reason != null) {
                System.out.println((Object) (System.currentTimeMillis() + " warn Card " + "the card reader kept its power: " + reason));
                System.out.flush();
                return;
            }
            // Polls once a second, so the stop conditions are rechecked about every second.
            this.sleeper.d(1000L);
        }
        // Seconds are whole numbers from integer division; for example, offAt 100000 with elapsed
        // 112900 prints 12s.
        System.out.println((Object) (System.currentTimeMillis() + " debug Card " + "the car cut power to the card reader " + ((((Number) this.elapsed.a()).longValue() - offAt) / 1000) + "s after the screen turned off; waking the screen powers it back up"));
        System.out.flush();
    }
}
