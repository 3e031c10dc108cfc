/*
 * Exposes the device's uptime clock as a no-argument Kotlin function through a shared INSTANCE, so
 * it can be passed wherever a Function0 time source is expected.
 */
package app.device2;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Function reference to SystemClock.uptimeMillis().
public final class UptimeClock extends FunctionReferenceImpl implements Function0 {
    public static final UptimeClock INSTANCE = new UptimeClock(0, SystemClock.class, "uptimeMillis", "uptimeMillis()J", 0);

    public UptimeClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // This count pauses during deep sleep, unlike elapsedRealtime, and is boxed to a Long for
        // Function0.
        return SystemClock.uptimeMillis();
    }
}
