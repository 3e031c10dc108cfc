/*
 * Runs one of two background loops, picked by kind, that stop once CameraDaemon.running turns
 * false. Kind 0 moves notifications from CameraDaemon.vehicleAlerts into the NotificationQueue one
 * at a time. A failed item stays in the queue's pending slot, so it is retried before anything new
 * is polled. Any other kind polls the vehicle battery every 20 s and feeds each reading to a state
 * file and the shared battery tracker. It then switches parked surveillance on or off and records
 * the pass in the alert ledger.
 */
package app.device2;

import android.os.Looper;
import android.os.SystemClock;

import app.battery.BatteryStateFile;
import app.device.SettingsStore;
import app.device.StateTracker;
import app.functions.Intrinsics;
import app.strike2.NotificationQueue;
import app.vehicle.AlertQueue;
import app.vehicle.RecorderAction;
import app.vehicle.VehicleService;
import app.vehicle.VehicleStatus;
import com.brarobex.daemon.CameraDaemon;
import kotlin.NoWhenBranchMatchedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public final class AlertWorker implements Runnable {
    /**
     * Zero selects the alert delivery loop in run; every other value selects the battery loop.
     */
    public final int kind;
    public final NotificationQueue queue;

    public AlertWorker(NotificationQueue notificationQueue, int i) {
        this.kind = i;
        this.queue = notificationQueue;
    }

    @Override
    public final void run() {
        // Any Throwable, including the InterruptedException from the sleeps, goes through
        // rethrow$, so it leaves run unchecked even though Runnable declares no exceptions.
        try {
            switch (this.kind) {
                case 0:
                    deliver(this.queue);
                    break;
                default:
                    NotificationQueue notificationQueue = this.queue;
                    // Gives this thread a Looper; Looper.prepare throws if the thread already has
                    // one, so each battery worker needs a fresh thread.
                    Looper.prepare();
                    BatteryStateFile batteryStateFile = new BatteryStateFile(new File(LabelList.rootDir, "notification-battery.state"), new RecorderAction(8, notificationQueue));
                    while (CameraDaemon.running) {
                        try {
                            VehicleService vehicleService2 = CameraDaemon.vehicleService;
                            // Null when no vehicle service is connected; the null still goes to
                            // the state file, the tracker and the ledger.
                            Integer numA = vehicleService2 != null ? vehicleService2.batteryPercent() : null;
                            batteryStateFile.update(numA);
                            // Read before the tracker update so that a change in isActive can be
                            // detected below.
                            boolean zA = CameraDaemon.batteryTracker.isActive();
                            d0.b_2 auxBattery;
                            // A failed aux-battery read becomes null instead of ending the pass,
                            // so the main percentage is still processed.
                            try {
                                VehicleService vehicleService = CameraDaemon.vehicleService;
                                auxBattery = vehicleService != null ? vehicleService.auxBattery() : null;
                            } catch (RuntimeException | LinkageError unused) {
                                auxBattery = null;
                            }
                            StateTracker stateTracker = CameraDaemon.batteryTracker;
                            stateTracker.update(numA, auxBattery);
                            if (stateTracker.isActive() != zA) {
                                // zA is the old state: true means protection just ended. Otherwise
                                // highTempState picks the 12 V text, and failing that the
                                // percentage text: numA 18 gives "18 % is under the battery limit,
                                // parked features rest", and a null numA prints "null %".
                                String strMessage = zA ? "battery protection lifted, parked features may resume" : stateTracker.highTempState ? "the 12 V battery is low, parked features rest" : numA + " % is under the battery limit, parked features rest";
                                Intrinsics.checkNotNullParameter(strMessage, "message");
                                System.out.println((Object) (System.currentTimeMillis() + " debug Battery " + strMessage));
                                System.out.flush();
                            }
                            boolean z = SettingsStore.getBoolean("surveillance.enabled", false);
                            VehicleStatus vehicleStatusH = CameraDaemon.vehicleMonitor.latestStatus();
                            Boolean bool = vehicleStatusH != null ? vehicleStatusH.ignitionOn : null;
                            // Surveillance is on only when protection is active, the setting is
                            // enabled and ignition is reported as FALSE; an unknown (null)
                            // ignition keeps it off.
                            CameraDaemon.surveillanceSwitch.set(stateTracker.isActive() && z && Intrinsics.areEqual(bool, Boolean.FALSE));
                            CameraDaemon.alertLedger.record(System.currentTimeMillis(), SystemClock.elapsedRealtime(), bool, numA, auxBattery, stateTracker.isActive(), stateTracker.highTempState, CameraDaemon.batteryLimit, z);
                        } catch (Exception e) {
                            String strMessage2 = e.getMessage();
                            Intrinsics.checkNotNullParameter("Could not read battery for alerts: " + strMessage2, "message");
                            System.out.println((Object) (System.currentTimeMillis() + " warn Notifications Could not read battery for alerts: " + strMessage2));
                            System.out.flush();
                        } catch (LinkageError e2) {
                            String strMessage3 = e2.getMessage();
                            Intrinsics.checkNotNullParameter("Could not read battery for alerts: " + strMessage3, "message");
                            System.out.println((Object) (System.currentTimeMillis() + " warn Notifications Could not read battery for alerts: " + strMessage3));
                            System.out.flush();
                        }
                        // This also bounds shutdown: running is checked again only after each 20 s
                        // sleep.
                        Thread.sleep(20000L);
                    }
                    break;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Delivery loop for kind 0. The queue is polled without blocking, so idle waiting comes only
     * from the sleeps chosen by the result's ordinal.
     */
    private static void deliver(NotificationQueue notificationQueue) throws InterruptedException {
        TaskState retry = TaskState.RETRY;
        outer:
        while (true) {
            int warned = 0;
            while (CameraDaemon.running) {
                AlertQueue alerts = CameraDaemon.vehicleAlerts;
                VehicleNotification pending = (VehicleNotification) alerts.pending;
                TaskState result;
                // A notification left in pending by an earlier failure is sent again before
                // anything new is taken from the queue.
                if (pending == null && (pending = (VehicleNotification) ((ArrayBlockingQueue) alerts.queue).poll()) == null) {
                    result = TaskState.EMPTY;
                } else {
                    // Stored before the write, so a failed write leaves it in place for the next
                    // pass.
                    alerts.pending = pending;
                    try {
                        // Lets the checked exception be caught below.
                        if (false) {
                            throw (IOException) null;
                        }
                        long createdAtMs = pending.createdAtMs;
                        Long createdAt = createdAtMs;
                        NotificationQueue.writeEvent$default(notificationQueue, pending.vehicleId, pending.type,
                                1L <= createdAtMs && createdAtMs < 253402300800000L ? createdAt : null, null, null, 24);
                        alerts.pending = null;
                        result = TaskState.DONE;
                    } catch (IOException | SecurityException e) {
                        // A storage failure leaves pending set, so the same item is tried first
                        // next time.
                        result = retry;
                    }
                }
                // Ordinal 0 waits 1 s and polls again, ordinal 1 restarts the outer loop, and
                // ordinal 2 may warn and then waits 10 s; any other ordinal throws.
                int ordinal = result.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        // Storage failed: warn once, then retry later.
                        if (warned == 0) {
                            System.out.println((Object) (System.currentTimeMillis() + " warn Notifications Vehicle alert storage is unavailable; retrying"));
                            System.out.flush();
                        }
                        Thread.sleep(10000L);
                        // Later ordinal-2 results stay silent until an ordinal-1 result restarts
                        // the outer loop, which resets this flag to 0.
                        warned = 1;
                        continue;
                    }
                    continue outer;
                }
                Thread.sleep(1000L);
            }
            // Reached once running is false.
            return;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
