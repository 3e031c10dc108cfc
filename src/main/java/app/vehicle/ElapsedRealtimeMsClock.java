/*
 * Exposes SystemClock.elapsedRealtime, the milliseconds since boot including deep sleep, as a
 * singleton Supplier. SnapshotFileWriter uses it as its clock, and readFromFile subtracts a stored
 * sampledAt from it to get a snapshot's age.
 */
package app.vehicle;

import android.os.SystemClock;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class ElapsedRealtimeMsClock extends FunctionReferenceImpl implements Supplier {
    public static final ElapsedRealtimeMsClock INSTANCE = new ElapsedRealtimeMsClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeMsClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return SystemClock.elapsedRealtime();
    }
}
