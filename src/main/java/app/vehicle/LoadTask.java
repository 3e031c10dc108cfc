package app.vehicle;

import d0.b_2;

import java.util.concurrent.Callable;

/**
 * Loads a value from an owner's source, then caches it under the owner's lock together with the
 * stamp the load was started with.
 *
 * <p>{@link #kind} selects the owner: 0 is a {@link GearQuery}, 1 a {@link ClipStore2} and any
 * other value a {@link SampleFilter}.
 */
public final class LoadTask implements Callable<Object> {

    /** Which owner type this instance loads for. */
    public final int kind;

    /** The owner whose fields and lock this instance works on. */
    public final Object target;

    /** The stamp cached alongside the loaded value. */
    public final long stamp;

    public LoadTask(Object target, long stamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.stamp = stamp;
    }

    @Override
    public final Object call() {
        // Any kind other than 0 or 1 casts target to SampleFilter, so a kind that does not match
        // the target's type throws ClassCastException.
        switch (kind) {
            case 0:  { // GearQuery
                GearQuery query = (GearQuery) target;
                long stamp = this.stamp;
                // The source is read outside the lock, so a slow read never blocks other users of
                // the lock. Only the cache write is synchronized.
                String gear = (String) query.valueSource.invoke();
                synchronized (query.lock) {
                    query.lastValue = gear;
                    // A null reading is cached as well, with no stamp.
                    if (gear == null)
                        query.lastTime = null;
                    else
                        query.lastTime = stamp;
                }
                return gear;
            }
            case 1: { // ClipStore2
                PowerStatusQuery store = (PowerStatusQuery) target;
                long stamp = this.stamp;
                String dump = (String) store.readDump.invoke();
                // A null dump caches null, which drops the previously cached status.
                TimestampedText fresh = dump != null ? new TimestampedText(stamp, dump) : null;
                synchronized (store.lock) {
                    store.cachedStatus = fresh;
                }
                return fresh;
            }
            default: { // SampleFilter
                SampleFilter filter = (SampleFilter) target;
                long stamp = this.stamp;
                // Whatever validSample returns is cached. When it returns null, the time is
                // cleared as well.
                app.lang.Pair live = filter.validSample((b_2) filter.owner.invoke());
                synchronized (filter.lock) {
                    filter.lastSample = live;
                    if (live == null)
                        filter.lastStamp = null;
                    else
                        filter.lastStamp = stamp;
                }
                return live;
            }
        }
    }
}
