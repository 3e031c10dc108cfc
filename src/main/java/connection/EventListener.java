// Renamed okhttp3.internal.connection.RealConnectionPool, as the first commit's copy of it (ApiHandler's pool
// kind, app.net.CleanupTask) reads it. Its cleanup queue is a queue of the given real okhttp TaskRunner.
package connection;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import app.net.TaskQueue;

import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.platform.Platform;

public final class EventListener {
    public final int maxIdleConnections;
    public final long keepAliveNanos;
    public final TaskQueue cleanupQueue;
    public final ConcurrentLinkedQueue<CameraModel> connections = new ConcurrentLinkedQueue<>();

    public EventListener(TaskRunner taskRunner, int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this.maxIdleConnections = maxIdleConnections;
        this.keepAliveNanos = timeUnit.toNanos(keepAliveDuration);
        this.cleanupQueue = new TaskQueue(taskRunner);
        if (keepAliveDuration <= 0L) {
            throw new IllegalArgumentException("keepAliveDuration <= 0: " + keepAliveDuration);
        }
    }

    /**
     * pruneAndGetAllocationCount: drops calls that were garbage-collected without being closed (a leak,
     * which also stops new exchanges) and returns how many calls are left. Called holding the connection.
     */
    public int callCount(CameraModel connection, long now) {
        List<Reference<?>> references = connection.calls;
        int i = 0;
        while (i < references.size()) {
            if (references.get(i).get() != null) {
                i++;
                continue;
            }
            Platform.get().log("A connection was leaked. Did you forget to close a response body?", Platform.WARN, null);
            references.remove(i);
            connection.noNewExchanges = true;
            if (references.isEmpty()) {
                connection.idleAtNanos = now - keepAliveNanos;
                return 0;
            }
        }
        return references.size();
    }
}
