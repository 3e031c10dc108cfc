/*
 * Supplier that behaves like ElapsedRealtimeClock. get boxes SystemClock.elapsedRealtime, which is
 * monotonic and ignores wall-clock changes. TICKER is the shared instance.
 */
package app.events;

import android.os.SystemClock;

import app.call.Supplier;

import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeTicker extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedRealtimeTicker TICKER = new ElapsedRealtimeTicker(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeTicker(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
