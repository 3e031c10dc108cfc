/*
 * A Function0 bound to SystemClock.uptimeMillis; unlike elapsedRealtime, this clock stops during
 * deep sleep. UPTIME_MILLIS is a shared instance.
 */
package app.device2;

import android.os.SystemClock;

import app.call.Function0;
import app.functions.FunctionReferenceImpl;

public final class UptimeMillisSupplier extends FunctionReferenceImpl implements Function0 {
    public static final UptimeMillisSupplier UPTIME_MILLIS = new UptimeMillisSupplier(0, SystemClock.class, "uptimeMillis", "uptimeMillis()J", 0);

    public UptimeMillisSupplier(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.uptimeMillis());
    }
}
