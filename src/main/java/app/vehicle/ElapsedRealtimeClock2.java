/*
 * Exposes SystemClock.elapsedRealtime, the milliseconds since boot including deep sleep, as a
 * singleton Supplier. VehicleStatusCache keeps it as elapsedClock, and readings stay comparable
 * when the wall clock changes.
 */
package app.vehicle;

import android.os.SystemClock;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeClock2 extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedRealtimeClock2 INSTANCE = new ElapsedRealtimeClock2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeClock2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return SystemClock.elapsedRealtime();
    }
}
