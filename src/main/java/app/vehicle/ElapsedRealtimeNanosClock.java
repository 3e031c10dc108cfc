/*
 * Exposes SystemClock.elapsedRealtimeNanos, the nanoseconds since boot including deep sleep, as a
 * singleton Supplier. VehicleStatusCache passes its readings to VehicleSignalParser.getDigest and
 * to DrivingDetector.update.
 */
package app.vehicle;

import android.os.SystemClock;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeNanosClock extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedRealtimeNanosClock INSTANCE = new ElapsedRealtimeNanosClock(0, SystemClock.class, "elapsedRealtimeNanos", "elapsedRealtimeNanos()J", 0);

    public ElapsedRealtimeNanosClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
