/*
 * Wraps System.nanoTime as a shared no-argument Supplier. INSTANCE carries that method's
 * descriptor, and every get() returns a fresh nanosecond reading boxed as a Long, which is
 * meaningful only for measuring intervals.
 */
package app.camera;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class NanoTimeFunction extends FunctionReferenceImpl implements Supplier {
    public static final NanoTimeFunction INSTANCE;

    static {
        NanoTimeFunction nanoTimeFunction = new NanoTimeFunction(0, System.class, "nanoTime", "nanoTime()J", 0);
        INSTANCE = nanoTimeFunction;
    }

    public NanoTimeFunction(int arity, Class owner, String name, String signature, int id) {
        super(arity, owner, name, signature, id);
    }

    @Override
    public final Object get() {
        return Long.valueOf(System.nanoTime());
    }
}
