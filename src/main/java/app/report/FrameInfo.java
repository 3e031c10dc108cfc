/*
 * Supplies the time since boot in nanoseconds as a boxed Long, counting deep sleep. It is a
 * function reference to SystemClock.elapsedRealtimeNanos, and `elapsedNanos` is its shared
 * instance.
 */
package app.report;

import android.os.SystemClock;
import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class FrameInfo extends FunctionReferenceImpl implements Supplier {
    public static final FrameInfo elapsedNanos = new FrameInfo(0, SystemClock.class, "elapsedRealtimeNanos", "elapsedRealtimeNanos()J", 0);

    public FrameInfo(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return Long.valueOf(SystemClock.elapsedRealtimeNanos());
    }
}
