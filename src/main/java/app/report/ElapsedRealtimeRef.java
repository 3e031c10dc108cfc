/*
 * Wraps Android's SystemClock.elapsedRealtime as a no-argument function reference with one shared
 * static instance; each invoke returns milliseconds since boot, deep sleep included, boxed as a
 * Long.
 */
package app.report;

import android.os.SystemClock;
import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeRef extends FunctionReferenceImpl implements Function0 {
    public static final ElapsedRealtimeRef elapsedRealtimeRef = new ElapsedRealtimeRef(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
