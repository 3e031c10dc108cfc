/*
 * Wraps SystemClock.elapsedRealtime as a shared no-argument Supplier. The single INSTANCE is built
 * once in the static block with that method's reflective descriptor, and each get() call reads the
 * clock afresh and boxes the result as a Long.
 */
package app.camera;

import android.os.SystemClock;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeFunction extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedRealtimeFunction INSTANCE;

    static {
        ElapsedRealtimeFunction elapsedRealtimeFunction = new ElapsedRealtimeFunction(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);
        INSTANCE = elapsedRealtimeFunction;
    }

    public ElapsedRealtimeFunction(int arity, Class owner, String name, String signature, int id) {
        super(arity, owner, name, signature, id);
    }

    @Override
    public final Object get() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
