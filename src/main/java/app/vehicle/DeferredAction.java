package app.vehicle;

import kotlin.Unit;
import app.call.Supplier;

// Small actions run against a TurnSignalMonitor, picked by kind.
public final class DeferredAction implements Supplier {
    public final int kind;
    public final TurnSignalMonitor owner;

    public DeferredAction(TurnSignalMonitor turnSignalMonitor, int i) {
        this.kind = i;
        this.owner = turnSignalMonitor;
    }

    @Override
    public final Object get() {
        TurnSignalMonitor turnSignalMonitor;
        // Kind 0 queues open, kind 1 stops the monitor and queues kind 2, kind 2 polls after
        // pollDelay, and any other kind queues close.
        switch (this.kind) {
            case 0:
                turnSignalMonitor = this.owner;
                turnSignalMonitor.runSafely(new DispatchTask(0, turnSignalMonitor, TurnSignalMonitor.class, "open", "open()V", 0, 0, 0));
                break;
            case 1:
                turnSignalMonitor = this.owner;
                // running is cleared before the poll is queued.
                turnSignalMonitor.pollQueued.set(false);
                turnSignalMonitor.runSafely(new DeferredAction(turnSignalMonitor, 2));
                break;
            case 2:
                turnSignalMonitor = this.owner;
                turnSignalMonitor.poll(turnSignalMonitor.attempts);
                break;
            default:
                turnSignalMonitor = this.owner;
                turnSignalMonitor.runSafely(new DispatchTask(0, turnSignalMonitor, TurnSignalMonitor.class, "close", "close()V", 0, 0, 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
