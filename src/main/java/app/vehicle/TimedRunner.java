/*
 * Runs suppliers on one reusable worker thread, each under a limit that is capped by a report-wide
 * deadline fixed at construction, and wraps every outcome as a LayerController holding either the
 * value or a reason. The executor is created on first use and discarded after a timeout so a stuck
 * call cannot block later ones; shutdown releases it when the report ends.
 */
package app.vehicle;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Runs calls on a worker thread, each bounded by its own limit and by a shared deadline. */
public final class TimedRunner {
    public final q0.a_2 clock;
    public final long deadline;
    public ExecutorService executor;

    public TimedRunner(long j) {
        ProbeSupplier probeSupplier = new ProbeSupplier(3);
        this.clock = probeSupplier;
        // The deadline is the clock reading at construction plus j, so the budget counts from here
        // and not from the first call.
        this.deadline = ((Number) probeSupplier.a()).longValue() + j;
    }

    public final LayerController runWithin(long j, q0.a_2 supplier) {
        long jLongValue = ((Number) this.clock.a()).longValue();
        // Example: j = 5000 with 1200 left before the deadline waits only 1200; the limit is used
        // as milliseconds, so the clock must run in the same unit.
        long jMin = Math.min(j, this.deadline - jLongValue);
        LayerController layerController = null;
        // Once the deadline has passed nothing is submitted and no thread is started.
        if (jMin <= 0) {
            return new LayerController(null, "not asked, the report ran out of time");
        }
        ExecutorService executorService = this.executor;
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
            this.executor = executorService;
        }
        // Kind 0 makes the worker prepare a Looper before running the supplier.
        Future futureSubmit = executorService.submit(new ReadTask(supplier, 0));
        try {
            return new LayerController(futureSubmit.get(jMin, TimeUnit.MILLISECONDS), null);
        } catch (TimeoutException unused) {
            // The stuck worker is dropped; the next call starts a new one
            futureSubmit.cancel(true);
            executorService.shutdownNow();
            this.executor = null;
            // Read for its side effect of initializing DeviceProbe
            x0.i_2 pattern = DeviceProbe.vinPattern;
            // Whole seconds print in s, anything else in ms: 3000 gives "3 s", 2500 gives "2500
            // ms".
            long j2 = jMin % 1000;
            if (jMin % 1000 == 0) {
                jMin /= 1000;
            }
            return new LayerController(layerController, "did not answer in " + jMin + (j2 == 0 ? " s" : " ms"));
        } catch (ExecutionException e) {
            // The supplier's own exception is taken out of the ExecutionException before it is
            // described.
            String strDescribeFailure = DeviceProbe.describeFailure(e.getCause());
            return new LayerController(layerController, strDescribeFailure);
        } catch (InterruptedException unused2) {
            // Restoring the interrupt flag lets callers further up see the interruption.
            Thread.currentThread().interrupt();
            return new LayerController(layerController, "not asked, the report was interrupted");
        }
    }

    public final void shutdown() {
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        // Clearing the field lets a later runWithin start a fresh executor.
        this.executor = null;
    }
}
