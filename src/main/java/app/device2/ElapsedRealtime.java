/*
 * Wraps SystemClock.elapsedRealtime as a no-argument function reached through the shared INSTANCE.
 */
package app.device2;

import android.os.SystemClock;
import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtime extends FunctionReferenceImpl implements Function0 {
    public static final ElapsedRealtime INSTANCE = new ElapsedRealtime(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtime(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // Milliseconds since boot, counting deep sleep, boxed as a Long because invoke returns
        // Object.
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
