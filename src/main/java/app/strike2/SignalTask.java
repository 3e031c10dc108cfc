/*
 * Runnable that carries out one deferred action for a session record on its manager. Kind 1 hands
 * the session's work to the shared worker pool, and every other kind asks the manager to schedule
 * the record's timeout.
 */
package app.strike2;

import java.util.concurrent.RejectedExecutionException;

import app.vehicle.BooleanProvider;
import app.vehicle.CallRunnable;

public final class SignalTask implements Runnable {
    public final int kind;
    public final RangeSessionManager owner;
    public final SessionRecord entry;

    public SignalTask(RangeSessionManager owner, SessionRecord entry, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                owner.scheduleTimeout(entry);
                break;
            }
            case 1: {
                RangeSessionManager m = owner;
                SessionRecord e = entry;
                synchronized (m.lock) {
                    // Work is handed off only while the manager is open and this record is still
                    // the one registered for its uuid, so a replaced or removed session is
                    // skipped.
                    if (!m.closed && m.sessions.get(e.uuid) == e) {
                        CallRunnable op = new CallRunnable(new BooleanProvider(m, e, 21), 4);
                        try {
                            WorkerPool.executor.execute(op);
                        } catch (RejectedExecutionException ignored) {
                            // When the pool is full, the flag is reset and the peer is told "busy"
                            // rather than the task waiting.
                            e.closedFlag = false;
                            m.sendError(e.uuid, "busy", null);
                        }
                    }
                }
                break;
            }
            default: {
                owner.scheduleTimeout(entry);
            }
        }
    }
}
