package app.vehicle;

import kotlin.Unit;
import app.call.Function0;

/**
 * Work item for a {@link TurnSignalMonitor}.
 *
 * <p>Mode 1 checks that {@link #index} is still the monitor's current index, clears its
 * scheduled flag and hands a mode 0 task to the monitor; mode 0 polls that index.</p>
 */
public final class PollTask implements Function0 {
    
    public final TurnSignalMonitor owner;
    public final int mode;

    public final int index;

    /**
     * Argument order selects the mode: (index, owner) builds a mode 1 task and (owner, index)
     * builds a mode 0 task.
     */
    public PollTask(int index, TurnSignalMonitor owner) {
        this.mode = 1;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 1: {
                final TurnSignalMonitor monitor = owner;
                // A task whose index is no longer current does nothing, so only the latest
                // scheduled poll runs.
                if (index == monitor.attempts) {
                    // The flag is cleared before the poll is handed over.
                    monitor.scheduled = false;
                    monitor.runSafely(new PollTask(monitor, index));
                }
                return Unit.INSTANCE;
            }
            default: {
                owner.poll(index);
                return Unit.INSTANCE;
            }
        }
    }
    public PollTask(TurnSignalMonitor owner, int index) {
        this.mode = 0;
        this.owner = owner;
        this.index = index;
    }
}
