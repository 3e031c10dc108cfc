/*
 * Supplies SystemClock.uptimeMillis as a boxed Long on every a() call, with UPTIME_CLOCK as a
 * shared ready-made instance.
 */
package app.vehicle;

import android.os.SystemClock;

public final class UptimeSupplier extends r0.g_2 implements q0.a_2 {
    public static final UptimeSupplier UPTIME_CLOCK = new UptimeSupplier(0, SystemClock.class, "uptimeMillis", "uptimeMillis()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.uptimeMillis());
    }

    public UptimeSupplier(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
