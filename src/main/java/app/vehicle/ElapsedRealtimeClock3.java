/*
 * Wraps Android's SystemClock.elapsedRealtime(), milliseconds since boot including deep sleep, as
 * one shared instance built with that method's class, name and descriptor; a() returns a fresh
 * boxed Long reading on each call.
 */
package app.vehicle;

import android.os.SystemClock;

public final class ElapsedRealtimeClock3 extends r0.g_2 implements q0.a_2 {
    public static final ElapsedRealtimeClock3 INSTANCE = new ElapsedRealtimeClock3(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);
    /** The same clock under the name DaemonCallback and DispatchTask read it by. */
    public static final ElapsedRealtimeClock3 ELAPSED_REALTIME = INSTANCE;

    @Override
    public final Object a() {
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeClock3(int i, Class cls, String str, String str2, int flags) {
        super(i, cls, str, str2, flags);
    }
}
