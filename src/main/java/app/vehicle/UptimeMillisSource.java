/*
 * Supplies SystemClock.uptimeMillis() as a boxed Long through the no-argument a(), with
 * UPTIME_MILLIS as the shared instance.
 */
package app.vehicle;

import android.os.SystemClock;

public final class UptimeMillisSource extends r0.g_2 implements q0.a_2 {
    public static final UptimeMillisSource UPTIME_MILLIS = new UptimeMillisSource(0, SystemClock.class, "uptimeMillis", "uptimeMillis()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.uptimeMillis());
    }

    public UptimeMillisSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
