/*
 * Holds process-wide concurrency state for clip work, created once when the class loads: a
 * two-permit semaphore, a one-thread scheduler and a two-thread pool. closeClipAsync submits a
 * PageTask wrapping the given stream to that pool.
 */
package app.bridge;

import app.dispatch.PageTask;
import app.vehicle.NamedThreadFactory;

import java.io.FileInputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ClipExecutor {
    public static final Semaphore clipSlots = new Semaphore(2);
    public static final ScheduledThreadPoolExecutor scheduler;
    public static final ThreadPoolExecutor executor;

    public static void closeClipAsync(FileInputStream file) {
        executor.execute(new PageTask(23, file));
    }

    static {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(26));
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        scheduler = scheduledThreadPoolExecutor;
        // The pool has two fixed threads and a two-slot queue. While all four places are taken,
        // execute throws RejectedExecutionException under the default abort policy.
        executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue(2), new NamedThreadFactory(27));
    }
}
