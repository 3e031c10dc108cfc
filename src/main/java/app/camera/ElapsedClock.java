/*
 * A singleton Supplier that returns SystemClock.elapsedRealtime() boxed as a Long. The super call
 * records a function-reference description of that static method.
 */
package app.camera;

import android.os.SystemClock;
import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ElapsedClock extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedClock CLOCK = new ElapsedClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedClock(int i, Class cl, String n, String s, int f) { super(i, cl, n, s, f); }

    @Override // app.call.Supplier
    public final Object get() { return SystemClock.elapsedRealtime(); }
}
