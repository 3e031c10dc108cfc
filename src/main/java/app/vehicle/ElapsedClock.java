package app.vehicle;

import android.os.SystemClock;

/**
 * Milliseconds since boot, which keeps counting in deep sleep and does not move with the wall clock.
 */
public final class ElapsedClock extends r0.g_2 implements q0.a_2 {
    /**
     * The arguments describe SystemClock.elapsedRealtime, which takes no arguments and returns a
     * long.
     */
    public static final ElapsedClock CLOCK = new ElapsedClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object a() {
        // Boxed as a Long, because callers read it through Number.
        Object p0 = Long.valueOf(SystemClock.elapsedRealtime());
        return p0;
    }
}
