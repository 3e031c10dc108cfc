package app.vehicle;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the gear on a daemon thread, waits a short time for it and reuses the answer for two seconds.
 */
public final class GearQuery {
    /**
     * How long a caller waits for a fresh read.
     */
    public final long timeoutMillis = 250;
    public final q0.a_2 valueSource;
    public final q0.a_2 clock;
    /**
     * Null means there is no cached answer to reuse.
     */
    public Long lastTime;
    public String lastValue;
    public FutureTask pending;
    public final Object lock = new Object();

    public GearQuery() {
        this.valueSource = DiLinkGearReader.INSTANCE;
        this.clock = ElapsedClock.CLOCK;
    }

    /**
     * The gear from the value source. Gives null when the read fails, takes longer than the timeout, or another read is
     * still pending.
     */
    public final String queryGear() {
        FutureTask task;
        synchronized (this.lock) {
            Long timestamp = this.lastTime;
            if (timestamp != null) {
                long age = ((Number) this.clock.a()).longValue() - timestamp.longValue();
                // A negative age is treated as stale, like one of 2000 ms or more.
                if (0 <= age && age < 2000) {
                    return this.lastValue;
                }
            }
            // Only one read runs at a time. Callers during it get null instead of queueing behind
            // it.
            if (this.pending != null) {
                return null;
            }
            // Clearing first means a failed read leaves no old answer behind.
            this.lastValue = null;
            this.lastTime = null;
            long now = ((Number) this.clock.a()).longValue();
            FutureTask task2 = new FutureTask(new LoadTask(this, now, 0));
            this.pending = task2;
            task = task2;
            Thread worker = new Thread(new TaskRunnable(task, this, 1), "vehicle-gear-query");
            // As a daemon, a read that never returns cannot keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
        try {
            // The wait happens outside the lock, so other callers are not held for up to 250 ms. A
            // read that times out keeps running on its thread.
            return (String) task.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | ExecutionException e) {
            return null;
        } catch (InterruptedException e2) {
            // Restores the interrupt flag that get cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
