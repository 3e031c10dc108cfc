/*
 * Exposes Android's SystemClock.elapsedRealtime through the Supplier interface, as one shared
 * INSTANCE.
 */
package app.vehicle;

import android.os.SystemClock;
import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeClock extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedRealtimeClock INSTANCE = new ElapsedRealtimeClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        // The long result is boxed into a Long, and it keeps counting while the device sleeps.
        return SystemClock.elapsedRealtime();
    }
}
