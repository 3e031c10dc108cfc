/*
 * Runs one network probe against target.address and returns the text that
 * NetworkReport.describeMtuProbe builds from the attempts collected. In single-probe mode it makes
 * one fetch, with an optional follow-up. Otherwise it submits a DispatchCallable to the given
 * executor, runs a standard fetch on the calling thread at the same time, and then blocks on the
 * future. Each mode fills different HostProbe slots and passes a different final argument, 3 or 4.
 */
package app.strike2;

import app.device2.ClipFetcher;
import app.diagnostics.DispatchCallable;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ProbeTask implements Callable {

    public final ClipFetcher session;

    public final ProbeTarget target;

    public final ExecutorService executor;

    public ProbeTask(ClipFetcher session, ProbeTarget target, ExecutorService executor) {
        this.session = session;
        this.target = target;
        this.executor = executor;
    }

    @Override
    public final Object call() throws InterruptedException, ExecutionException {
        ProbeAttempt parallel;
        ClipFetcher httpClient = session;
        y0.u_2 client = (y0.u_2) httpClient.clips;

        ExecutorService dispatchExecutor = executor;
        // The executor is checked before either mode runs, so a null executor fails even in
        // single-probe mode, where it is never used.
        Objects.requireNonNull(dispatchExecutor);

        ProbeTarget target = this.target;

        String str = target.address;
        if (target.singleProbe) {
            ProbeAttempt standard = httpClient.fetch(client, str, false, true, 5000);
            // The follow-up fetch runs only when the first attempt stalled once connected; otherwise
            // its slot is null.
            ProbeAttempt followUp = NetworkReport.stalledOnceConnected(standard) ? httpClient.fetchWithinBudget(str, false, true) : null;
            String describeMtuProbe = NetworkReport.describeMtuProbe(new HostProbe(null, null, standard, followUp, 3));
            return describeMtuProbe;
        }
        DispatchCallable dispatch = new DispatchCallable(httpClient, target, 3);
        // The dispatched fetch and the standard fetch overlap in time. future.get() rethrows a
        // failure of the dispatched call wrapped in ExecutionException, and throws
        // InterruptedException if this thread is interrupted while waiting.
        Future future = dispatchExecutor.submit(dispatch);
        ProbeAttempt standard = httpClient.fetch(client, target.address, false, false, 5000);
        Object object = future.get();


        ProbeAttempt dispatchResult = (ProbeAttempt) object;
        Objects.requireNonNull(dispatchResult);
        // Only a stall on the dispatched attempt triggers the extra fetchWithinBudget call; a
        // stall on the standard attempt does not.
        if (NetworkReport.stalledOnceConnected(dispatchResult)) {
            parallel = httpClient.fetchWithinBudget(str, true, false);
        } else {
            parallel = null;
        }
        String describeMtuProbe = NetworkReport.describeMtuProbe(new HostProbe(standard, dispatchResult, null, parallel, 4));
        return describeMtuProbe;
    }
}
