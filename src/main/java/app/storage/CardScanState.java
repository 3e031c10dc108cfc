package app.storage;

import app.device2.ByteFormatter;
import app.ui.ActionTask;
import app.vehicle.DaemonCallback;
import kotlin.jvm.functions.Function1;

public final class CardScanState {
    public final ActionTask listener;
    public final CardRecoveryHandler sink;
    public final DaemonCallback clock;
    public final Function1 retrier;
    /**
     * Volatile, so a value written by one thread is seen by readers on other threads without
     * locking.
     */
    public volatile String cachedUuid;
    public final CardRecoveryHandler clockSource;

    public CardScanState(ActionTask listener, CardRecoveryHandler sink, DaemonCallback clock, CardRecoveryHandler clockSource) {
        // retrier is always this ByteFormatter(29). It is not taken from the constructor.
        ByteFormatter formatter = new ByteFormatter(29);
        this.listener = listener;
        this.sink = sink;
        this.clock = clock;
        this.clockSource = clockSource;
        this.retrier = formatter;
    }
}
