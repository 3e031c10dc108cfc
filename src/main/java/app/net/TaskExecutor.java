// okhttp's task runner (okhttp3.internal.concurrent.TaskRunner), in the shape the first commit's
// worker loop (WorkerTask) drives: tasks whose time has come are handed out one at a time and each
// is put back after its run at the delay runOnce asks for.
package app.net;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import app.dispatch.WorkerTask;
import app.update.NamedThreadFactory;

public final class TaskExecutor {
    public static final Logger logger = Logger.getLogger(TaskExecutor.class.getName());

    public final RealBackend pool;
    public final ArrayList<Task> readyTasks = new ArrayList<>();

    public TaskExecutor(RealBackend pool) {
        this.pool = pool;
    }

    // The thread pool the workers run on, as okhttp's RealBackend.
    public static final class RealBackend {
        public final ThreadPoolExecutor executor;

        public RealBackend(String name) {
            this.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(),
                    new NamedThreadFactory(name, true));
        }
    }

    /** Queues a task to run after its nextExecuteNanos and starts a worker for it. */
    public final void schedule(Task task) {
        synchronized (this) {
            if (!this.readyTasks.contains(task)) {
                this.readyTasks.add(task);
            }
        }
        this.pool.executor.execute(new WorkerTask(1, this));
    }

    /** The first task whose time has come, taken off the queue; null when none is due. */
    public final Task poll() {
        long now = System.nanoTime();
        for (int i = 0; i < this.readyTasks.size(); i++) {
            Task task = this.readyTasks.get(i);
            if (task.nextExecuteNanos - now <= 0L) {
                this.readyTasks.remove(i);
                return task;
            }
        }
        return null;
    }

    public static void runTask(TaskExecutor runner, Task task) {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(task.name);
        long delayNanos;
        try {
            delayNanos = task.runOnce();
        } finally {
            thread.setName(oldName);
        }
        if (delayNanos != -1L) {
            task.nextExecuteNanos = System.nanoTime() + delayNanos;
            runner.schedule(task);
        }
    }
}
