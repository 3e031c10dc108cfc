/*
 * Process-wide executors: a fixed pool of two worker threads with a bounded queue of 32 waiting
 * tasks, and a single-thread scheduler.
 */
package app.strike2;

import app.vehicle.NamedThreadFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPools {
   
   /**
    * Once both threads are busy and 32 tasks are queued, further submissions are rejected by the
    * default handler.
    */
   public static final ThreadPoolExecutor workerPool = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue(32), new NamedThreadFactory(11));
   public static final ScheduledThreadPoolExecutor scheduler;

   static {
      ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(12));
      // Cancelled scheduled tasks leave the queue at once instead of staying until their delay
      // expires.
      executor.setRemoveOnCancelPolicy(true);
      scheduler = executor;
   }
}
