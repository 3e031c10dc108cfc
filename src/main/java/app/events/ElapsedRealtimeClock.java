/*
 * Supplier that exposes SystemClock.elapsedRealtime as a function reference. get returns
 * milliseconds since boot, including sleep, boxed as a Long. RedScreen times its hold through the
 * shared CLOCK instance.
 */
package app.events;

import android.os.SystemClock;

import app.call.Supplier;

import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeClock extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedRealtimeClock CLOCK = new ElapsedRealtimeClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
