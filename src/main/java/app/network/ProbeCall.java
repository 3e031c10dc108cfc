// The call LayerController.callNetwork runs on its "dilink5-network-call" thread: the query's answer, or the
// fallback's when the query has none. kind 0 is the only body the code builds.
package app.network;

import app.vehicle.NetworkQuery;

import java.util.concurrent.Callable;

public final class ProbeCall implements Callable<Boolean> {
    public final NetworkQuery query;
    public final NetworkQuery fallback;
    public final int kind;

    public ProbeCall(NetworkQuery query, NetworkQuery fallback, int kind) {
        this.query = query;
        this.fallback = fallback;
        this.kind = kind;
    }

    @Override
    public final Boolean call() {
        Boolean answer = query.ask();
        return answer != null ? answer : fallback.ask();
    }
}
