/*
 * Shared pool of four threads with a queue of four waiting tasks.
 */
package app.strike2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.vehicle.NamedThreadFactory;

public abstract class WorkerPool {
  /**
   * No rejection handler is passed, so the default abort policy throws RejectedExecutionException
   * once four tasks run and four wait.
   */
  public static final ThreadPoolExecutor executor =
      new ThreadPoolExecutor(
          4,
          4,
          0L,
          TimeUnit.SECONDS,
          new ArrayBlockingQueue(4),
          new NamedThreadFactory(9));
}
