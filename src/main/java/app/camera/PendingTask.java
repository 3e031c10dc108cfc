/*
 * Pairs a task name with a latch and a done flag; because done is volatile, a write to it from one
 * thread is seen by others.
 */
package app.camera;

import app.functions.Intrinsics;
import java.util.concurrent.CountDownLatch;

public final class PendingTask {
    public final CountDownLatch latch;
    public final String name;
    public volatile boolean done;

    public PendingTask(String name, CountDownLatch latch) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.latch = latch;
    }
}
