/*
 * Supplies the current wall-clock time in milliseconds as a boxed Long. It is a function reference
 * to System.currentTimeMillis, and `wallClock` is its shared instance.
 */
package app.report;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ChannelStream extends FunctionReferenceImpl implements Supplier {
    public static final ChannelStream wallClock = new ChannelStream(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public ChannelStream(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        // This is read fresh on each call, so it follows any change made to the system clock.
        return Long.valueOf(System.currentTimeMillis());
    }
}
