/*
 * Wraps SystemClock.elapsedRealtime as a zero-argument Kotlin function object, so callers taking a
 * Function0 can read boot-relative milliseconds.
 */
package app.storage;

import android.os.SystemClock;

import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** Function reference to {@link SystemClock#elapsedRealtime()}. */
public final class ElapsedRealtimeClock extends FunctionReferenceImpl implements Function0 {
    /**
     * The shared instance: arity 0 and the method name and JVM signature describe the referenced
     * static method, whose J return type is long.
     */
    public static final ElapsedRealtimeClock INSTANCE = new ElapsedRealtimeClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object invoke() {
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
