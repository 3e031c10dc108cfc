/*
 * A second no-argument function object over SystemClock.elapsedRealtime; it behaves the same as
 * ElapsedRealtimeClock and returns a boxed Long of milliseconds since boot on every call.
 */
package app.report;

import android.os.SystemClock;

public final class ElapsedRealtimeRef2 extends r0.g_2 implements q0.a_2 {
    public static final ElapsedRealtimeRef2 ELAPSED_REALTIME = new ElapsedRealtimeRef2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeRef2(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
