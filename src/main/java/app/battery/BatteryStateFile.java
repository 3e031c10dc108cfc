// Remembers in a small state file whether the car's battery was last seen under the battery limit, so the
// "battery_low" alert goes out once per drop, also across daemon restarts.
package app.battery;

import app.device.SettingsStore;
import app.device2.VehicleNotification;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import kotlin.jvm.functions.Function1;

public final class BatteryStateFile {
    public final File file;
    public final Function1 notify;
    public Boolean low;

    public BatteryStateFile(File file, Function1 notify) {
        this.file = file;
        this.notify = notify;
    }

    // A null percent (no reading) changes nothing.
    public final void update(Integer percent) {
        if (percent == null) return;
        if (this.low == null) {
            try {
                this.low = this.file.exists() && n0.c_2.v(this.file, kotlin.text.Charsets.UTF_8).trim().equals("low");
            } catch (IOException e) {
                this.low = false;
            }
        }
        int limit;
        try {
            limit = Integer.parseInt(SettingsStore.getString("surveillance.batteryLimit", "10"));
        } catch (NumberFormatException e) {
            limit = 10;
        }
        boolean nowLow = percent < limit;
        if (nowLow == this.low) return;
        this.low = nowLow;
        try {
            n0.c_2.x(this.file, nowLow ? "low\n" : "ok\n");
        } catch (IOException e) {
            System.out.println(System.currentTimeMillis() + " warn Notifications Could not save the battery state: " + e.getMessage());
            System.out.flush();
        }
        if (nowLow) {
            this.notify.invoke(new VehicleNotification(System.currentTimeMillis(), UUID.randomUUID().toString(), "battery_low"));
        }
    }
}
