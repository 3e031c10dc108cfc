// The car's ACC (accessory power) as the daemon follows it: the app reports it through the "acc" command, and the
// power state watcher reads it every second, refreshing the car's state and passing ACC to the car power tracker,
// from the report while it is fresh and from the car's own state otherwise.
package com.brarobex.daemon;

import android.os.SystemClock;

import app.vehicle.VehicleStatus;

public final class AccPower {
    // How long an ACC report from the app stands before the car's own state is read again.
    private static final long REPORT_MS = 30000L;

    private Boolean reported;
    private long reportedAt;

    public final synchronized void report(boolean on) {
        this.reported = on;
        this.reportedAt = SystemClock.elapsedRealtime();
    }

    public final void read() {
        long now = SystemClock.elapsedRealtime();
        Boolean on;
        synchronized (this) {
            on = this.reported != null && now - this.reportedAt < REPORT_MS ? this.reported : null;
        }
        CameraDaemon.refreshVehicleState();
        if (on == null) {
            VehicleStatus state = CameraDaemon.vehicleState.getRecentState();
            on = state != null ? state.ignitionOn : null;
        }
        CameraDaemon.carPower.updatePowerState(on, now);
    }
}
