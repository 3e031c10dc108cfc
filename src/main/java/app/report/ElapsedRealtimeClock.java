/*
 * Wraps SystemClock.elapsedRealtime as a no-argument function object that returns a boxed Long of
 * milliseconds since boot, including time spent in deep sleep.
 */
package app.report;

import android.os.SystemClock;

public final class ElapsedRealtimeClock extends r0.g_2 implements q0.a_2 {
    /**
     * SessionClock uses this shared instance as its clock.
     */
    public static final ElapsedRealtimeClock ELAPSED_REALTIME_CLOCK = new ElapsedRealtimeClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeClock(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
