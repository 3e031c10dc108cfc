/*
 * Function-reference object for SystemClock.elapsedRealtime(): each call to a() returns the
 * milliseconds since boot, sleep included, as a Long. ELAPSED_REALTIME is the shared instance.
 */
package app.camera;

import android.os.SystemClock;

public final class ElapsedRealtimeSupplier extends r0.g_2 implements q0.a_2 {
    public static final ElapsedRealtimeSupplier ELAPSED_REALTIME = new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
