/*
 * Supplies wall-clock time as a no-argument function through a shared INSTANCE, which
 * WifiTraceLogger uses to stamp its trace lines.
 */
package app.device2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Function reference to System.currentTimeMillis() (milliseconds since the epoch).
public final class WallClock extends FunctionReferenceImpl implements Function0 {
    public static final WallClock INSTANCE = new WallClock(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public WallClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // Wall time can jump when the system clock is set, so it suits timestamps rather than
        // interval measurement.
        return System.currentTimeMillis();
    }
}
