package app.camera;

import app.functions.FunctionReferenceImpl;
import app.call.Supplier;

/**
 * Shared Supplier giving System.currentTimeMillis boxed as a Long.
 */
public final class SystemClock2 extends FunctionReferenceImpl implements Supplier {
    public static final SystemClock2 instance = new SystemClock2(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override // app.call.Supplier
    public final Object get() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public SystemClock2(int i, Class arg3, String str, String str2, int i2) {
        super(i, arg3, str, str2, i2);
    }
}
