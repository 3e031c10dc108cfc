/*
 * Holds state for a sampler owned by a DispatchTask: the last pair, a stamp, a period, a lock
 * object and a FutureTask. validSample filters candidate pairs of value and timestamp against the
 * clock.
 */
package app.vehicle;

import app.call.Supplier;
import app.lang.Pair;
import java.util.concurrent.FutureTask;

public final class SampleFilter {
    public final q0.a_2 clock;
    public Pair lastSample;
    public Long lastStamp;
    public final Object lock;
    public final DispatchTask owner;
    public final long period;
    public FutureTask task;

    public SampleFilter(DispatchTask dispatchTask, long period) {
        q0.a_2 supplier = ElapsedRealtimeClock3.INSTANCE;
        this.owner = dispatchTask;
        this.clock = supplier;
        this.period = period;
        this.lock = new Object();
    }

    /* Keeps a sample only if its value is finite and within 6..17 and it is at most 30 s old. */
    public final Pair validSample(Pair pair) {
        if (pair != null) {
            Object obj = pair.second;
            double doubleValue = ((Number) pair.first).doubleValue();
            if (!Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue)) {
                double doubleValue2 = ((Number) pair.first).doubleValue();
                if (6.0d <= doubleValue2 && doubleValue2 <= 17.0d && ((Number) obj).longValue() >= 0) {
                    // Age is the clock reading minus the pair's timestamp. With the clock at
                    // 100000, a stamp of 80000 passes; 60000 (age 40000) fails, and so does a
                    // future stamp (negative age).
                    long longValue = ((Number) this.clock.call()).longValue() - ((Number) obj).longValue();
                    if (0 <= longValue && longValue < 30001) {
                        return pair;
                    }
                }
            }
        }
        return null;
    }
}
