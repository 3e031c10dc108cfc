/*
 * Exposes SystemClock.elapsedRealtime() as a shared no-argument function returning a boxed Long of
 * milliseconds since boot, a count that keeps running in deep sleep and ignores wall-clock
 * changes.
 */
package app.storage;

import android.os.SystemClock;

public final class ElapsedRealtimeClock3 extends r0.g_2 implements q0.a_2 {
    public static final ElapsedRealtimeClock3 INSTANCE = new ElapsedRealtimeClock3(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeClock3(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object a() {
        long elapsed = SystemClock.elapsedRealtime();
        return elapsed;
    }
}
