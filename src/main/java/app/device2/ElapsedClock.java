/*
 * A shared Supplier that returns SystemClock.elapsedRealtime() as a boxed Long, milliseconds since
 * boot including deep sleep, exposed as a function reference to that method.
 */
package app.device2;

import android.os.SystemClock;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ElapsedClock extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedClock INSTANCE = new ElapsedClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object get() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
