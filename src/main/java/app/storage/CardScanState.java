package app.storage;

import app.device2.ByteFormatter;
import app.ui.ActionTask;
import app.vehicle.DaemonCallback;
import kotlin.jvm.functions.Function1;

public final class CardScanState implements Runnable {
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

    // The app's side of the card watchdog, a pass every 10 s: the daemon hands out a card it is recovering and leases
    // it (listener), the lease is kept (sink) while the card's USB reader is reset here, where USB access is
    // (clockSource), and the card goes back to the daemon (clock), which wakes its watchdog.
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            String uuid = (String) this.listener.get();
            if (uuid != null) {
                this.cachedUuid = uuid;
                try {
                    this.sink.d(uuid);
                    this.clockSource.d(uuid);
                } finally {
                    this.cachedUuid = null;
                    this.clock.invoke(uuid);
                }
            }
            this.retrier.invoke(10000L);
        }
    }
}
