// The daemon's queue of vehicle notifications waiting for AlertWorker to write them: a bounded queue and
// the one alert being delivered, which stays in pending until its write succeeds.
package app.vehicle;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import app.device2.VehicleNotification;

public final class AlertQueue {
    public final Object queue;
    public volatile Object pending;

    public AlertQueue(int capacity) {
        this.queue = new ArrayBlockingQueue(capacity);
    }

    /** Queues an alert of the given type under a new id, stamped now; false when the queue is full. */
    public static boolean offer(AlertQueue alerts, String type) {
        VehicleNotification notification = new VehicleNotification(System.currentTimeMillis(), UUID.randomUUID().toString(), type);
        return ((ArrayBlockingQueue) alerts.queue).offer(notification);
    }
}
