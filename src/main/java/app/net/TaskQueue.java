// Renamed okhttp3.internal.concurrent.TaskQueue, as the first commit's okhttp copies name it (Task.queue, the
// connection pool's cleanup queue); hands on to a real queue of a real TaskRunner.
package app.net;

import okhttp3.internal.concurrent.TaskRunner;

public final class TaskQueue {
    public final okhttp3.internal.concurrent.TaskQueue queue;

    public TaskQueue(TaskRunner taskRunner) {
        this.queue = taskRunner.newQueue();
    }

    public void cancelAll() {
        queue.cancelAll();
    }
}
