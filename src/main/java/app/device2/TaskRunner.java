/*
 * Runs one of four kinds of deferred work, chosen by mode, against the target object. The target's
 * type must match the mode, or the cast fails. The meaning of time depends on the mode: a delay
 * for a supplier, a generation for a phone session, a value handed to the car client's retry, or
 * an argument to the recorder's save callback. The supplier constructor fixes mode 3, which falls
 * into the default branch.
 */
package app.device2;

import app.call.Supplier;
import app.strike2.CarClient;
import app.strike2.PhoneSession;
import app.strike2.PeerConnectionManager;
import java.util.List;

public final class TaskRunner implements Runnable {

    public final int mode;

    public final long time;

    public final Object target;

    public TaskRunner(long time, Supplier target) {
        this.mode = 3;
        this.time = time;
        this.target = target;
    }

    public TaskRunner(Object target, long time, int mode) {
        this.mode = mode;
        this.target = target;
        this.time = time;
    }

    @Override
    public final void run() {
        switch (mode) {
            default: {
                // Runs the supplier after a delay of `time` milliseconds.
                long time = this.time;
                app.call.Supplier target = (app.call.Supplier) this.target;
                try {
                    // An interrupt during the sleep abandons the call silently.
                    Thread.sleep(time);
                    target.invoke();
                    return;
                } catch (InterruptedException ignored) {
                    return;
                }
            }
            case 2: {
                PhoneSession target = (PhoneSession) this.target;
                long time = this.time;
                boolean shouldFlush;
                PeerConnectionManager owner = target.owner;
                // The check runs under the owner's lock and the flush runs after releasing it. The
                // keep-alive timer is cleared only when the session's generation still equals
                // time, so a runner scheduled for an older generation leaves the current timer in
                // place.
                synchronized (owner.lock) {
                    if (!owner.isConnectionAlive(target)) {
                        shouldFlush = false;
                    } else {
                        if (target.generation == time) {
                            target.keepAliveTimer = null;
                        }
                        shouldFlush = true;
                    }
                }
                if (shouldFlush) {
                    target.flush();
                }
                return;
            }
            case 1: {
                CarClient target = (CarClient) this.target;
                long time = this.time;
                CarClient.fireRetry(target, time);
                return;
            }
            case 0: {
                SurveillanceRecorder target = (SurveillanceRecorder) this.target;
                long time = this.time;
                // A null result skips logging; otherwise the lines are filtered using the
                // recorder's append setting before being logged.
                List lines = (List) target.onSave.apply2(time);
                if (lines != null) {
                    target.appendLog("after the car came on", LogFilter.filterLines(lines, target.append));
                }
                return;
            }
        }
    }
}
