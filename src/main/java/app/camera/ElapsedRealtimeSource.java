/*
 * Supplies the milliseconds since boot, sleep included, as a boxed Long on each call to a(); the
 * constructor arguments describe the SystemClock method it refers to.
 */
package app.camera;

import android.os.SystemClock;

/** Reads the device's monotonic clock. */
public final class ElapsedRealtimeSource extends r0.g_2 implements q0.a_2 {

    public static final ElapsedRealtimeSource INSTANCE = new ElapsedRealtimeSource(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object a() {
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
