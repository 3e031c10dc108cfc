// Strike Services for the car's background work, such as delivering notifications: on while the
// online method is Strike Services, it runs each job on its own worker with the connection service and
// a cancel check that turns true once the hub is switched off. While on, it delivers the notification
// events the camera daemon queues (NotificationQueue, in its state folder) every few seconds.
package app.strike2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.call.Supplier;
import app.device.AppLog;
import app.device2.Paths;
import app.ui.ActionTask;
import app.vehicle.DaemonCallback;
import kotlin.jvm.functions.Function2;

public final class ServiceHub {
    public final StrikeConnectionService service;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "strike-services");
        thread.setDaemon(true);
        return thread;
    });
    public final AtomicBoolean enabled = new AtomicBoolean();
    public final NotificationQueue notifications = new NotificationQueue(new File(Paths.stateDir, "notification-events"));
    public final ScheduledExecutorService deliveries = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "strike-notifications");
        thread.setDaemon(true);
        return thread;
    });

    public ServiceHub(StrikeConnectionService service) {
        this.service = service;
    }

    public final boolean isEnabled() {
        return this.enabled.get();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    /** Starts delivering the queued notification events. */
    public final void start() {
        this.deliveries.scheduleWithFixedDelay(this::deliver, 5L, 5L, TimeUnit.SECONDS);
    }

    private void deliver() {
        if (!isEnabled() || this.notifications.listEvents().isEmpty()) {
            return;
        }
        try {
            this.notifications.deliverNotifications(new ActionTask(0, this.enabled, AtomicBoolean.class, "get", "get()Z", 0, 0, 5),
                    new DaemonCallback(1, this, ServiceHub.class, "sendNotifications", "sendNotifications(Ljava/util/List;)V", 0, 0, 26));
        } catch (IOException | RuntimeException e) {
            AppLog.warn("Online", "Notifications could not be delivered", e);
        }
    }

    /** Runs job(service, cancelled) later; a job that fails is logged. */
    public final void runAsync(Function2 job) {
        Supplier cancelled = () -> Boolean.valueOf(!this.enabled.get() || Thread.currentThread().isInterrupted());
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
