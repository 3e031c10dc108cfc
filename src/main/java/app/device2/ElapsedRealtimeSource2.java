/*
 * Exposes SystemClock.elapsedRealtime as a no-argument function object returning boxed
 * milliseconds since boot.
 */
package app.device2;

import android.os.SystemClock;

public final class ElapsedRealtimeSource2 extends r0.g_2 implements q0.a_2 {
    public static final ElapsedRealtimeSource2 elapsedRealtime = new ElapsedRealtimeSource2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeSource2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    /**
     * Gives a fresh reading on each call; the clock keeps counting through deep sleep, so
     * differences measure real elapsed time.
     */
    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
