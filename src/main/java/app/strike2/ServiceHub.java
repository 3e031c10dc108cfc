// Strike Services for the car's background work, such as delivering notifications: on while the
// online method is Strike Services, it runs each job on its own worker with the connection service and
// a cancel check that turns true once the hub is switched off.
package app.strike2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.call.Supplier;
import app.device.AppLog;
import kotlin.jvm.functions.Function2;

public final class ServiceHub {
    public final StrikeConnectionService service;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "strike-services");
        thread.setDaemon(true);
        return thread;
    });
    public volatile boolean enabled;

    public ServiceHub(StrikeConnectionService service) {
        this.service = service;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Runs job(service, cancelled) later; a job that fails is logged. */
    public final void runAsync(Function2 job) {
        Supplier cancelled = () -> Boolean.valueOf(!this.enabled || Thread.currentThread().isInterrupted());
        try {
            this.executor.execute(() -> {
                try {
                    job.invoke(this.service, cancelled);
                } catch (Exception e) {
                    AppLog.warn("Online", "A Strike Services job failed", e);
                }
            });
        } catch (RejectedExecutionException e) {
            AppLog.warn("Online", "Strike Services is shutting down", e);
        }
    }
}
