/*
 * Runnable with two jobs chosen by kind. A tick for Debouncer acts only if it is still that
 * debouncer's pending task. Otherwise it repeatedly polls a TaskExecutor for queued tasks and runs
 * each in turn, with optional timing logs, until the queue is empty.
 */
package app.dispatch;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import app.net.TaskQueue;
import app.net.Task;
import app.net.TaskExecutor;
import app.strike.MapUtils;

// kind 0 fires a Debouncer tick; any other kind drains a TaskExecutor's queue.
public final class WorkerTask implements Runnable {
    public final int kind;
    public final Object target;

    public WorkerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Debouncer self = (Debouncer) target;
                // A tick that has since been replaced or cleared does nothing.
                if (self.pendingTask == this) {
                    // Clearing the slot lets a later schedule() call post a new tick.
                    self.pendingTask = null;
                    self.queue.apply2(this);
                    if (!self.running) {
                        // Setting cancelled stops schedule() from posting again before onReady
                        // runs.
                        self.cancelled = true;
                        self.onReady.get();
                    }
                }
                break;
            }
            default: {
                while (true) {
                    TaskExecutor self = (TaskExecutor) target;
                    Task task;
                    synchronized (self) {
                        // Polls under the executor's monitor; a null result ends the loop.
                        task = self.poll();
                    }
                    if (task == null) break;
                    TaskQueue queue = task.queue;
                    TaskExecutor runner = (TaskExecutor) target;
                    boolean shouldLog = TaskExecutor.logger.isLoggable(Level.FINE);
                    // Timing is taken only when FINE logging is on; the -1 is never read
                    // otherwise.
                    long t0 = shouldLog ? System.nanoTime() : -1L;
                    if (shouldLog) {
                        MapUtils.log(task, queue, "starting");
                    }
                    try {
                        TaskExecutor.runTask(runner, task);
                    } catch (Throwable e) {
                        // Hand the remaining work to a fresh worker before rethrowing.
                        try {
                            ((ThreadPoolExecutor) runner.pool.executor).execute(this);
                            throw e;
                        } finally {
                            if (shouldLog) {
                                MapUtils.log(task, queue, "failed a run in ".concat(MapUtils.formatDuration(System.nanoTime() - t0)));
                            }
                        }
                    }
                    if (shouldLog) {
                        MapUtils.log(task, queue, "finished run in ".concat(MapUtils.formatDuration(System.nanoTime() - t0)));
                    }
                }
                break;
            }
        }
    }
}
