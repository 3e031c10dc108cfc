/*
 * Wraps a supplier as a Callable for an executor; kind 0 makes sure the running thread has a
 * Looper first, and any other kind just calls the supplier.
 */
package app.vehicle;

import android.os.Looper;

import java.util.concurrent.Callable;

public final class ReadTask implements Callable {
    public final int kind;
    public final q0.a_2 task;

    public ReadTask(q0.a_2 supplier, int i) {
        this.kind = i;
        this.task = supplier;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                // The worker thread gets a Looper before the call runs
                if (Looper.myLooper() == null) {
                    // The check matters because Looper.prepare throws when the thread already has
                    // one, as happens when a reused worker runs a second task.
                    Looper.prepare();
                }
                return this.task.a();
            case 1:
                return this.task.a();
            default:
                return this.task.a();
        }
    }
}
