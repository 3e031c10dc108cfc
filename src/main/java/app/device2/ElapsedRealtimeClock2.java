/*
 * Wraps the device's boot-relative clock as a no-argument Kotlin function through a shared
 * INSTANCE, which WifiStateTracker (by default) and WifiStrikeMonitor use as their time source.
 */
package app.device2;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Function reference to SystemClock.elapsedRealtime().
public final class ElapsedRealtimeClock2 extends FunctionReferenceImpl implements Function0 {
    /**
     * The descriptor "elapsedRealtime()J" names a static method returning a long.
     */
    public static final ElapsedRealtimeClock2 INSTANCE = new ElapsedRealtimeClock2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeClock2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // The long is boxed, and callers unbox it through Number.
        return SystemClock.elapsedRealtime();
    }
}
