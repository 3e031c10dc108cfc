/*
 * A Function0 bound to SystemClock.elapsedRealtime. Each invoke boxes the milliseconds since boot,
 * counting deep sleep, into a Long, and ELAPSED_REALTIME is a shared instance.
 */
package app.device2;

import android.os.SystemClock;

import app.call.Function0;
import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeSupplier extends FunctionReferenceImpl implements Function0 {
    public static final ElapsedRealtimeSupplier ELAPSED_REALTIME = new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeSupplier(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
