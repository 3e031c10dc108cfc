/*
 * Drains a PeerConnectionManager's pendingQueue in batches and reports through a CarSignalClient.
 * Mode 0 runs one batch: it takes entries under the manager's lock, runs sessions and sends revoke
 * acknowledgements outside the lock, then relocks to finish or reschedule. Any other mode only
 * submits a mode-0 task to the manager's executor; the 500 ms scheduled callback uses that mode.
 */
package app.strike2;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public final class QueueFlushTask implements Runnable {
    public final int mode;
    public final PeerConnectionManager owner;
    public final CarSignalClient callback;

    public QueueFlushTask(PeerConnectionManager owner, CarSignalClient callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PeerConnectionManager self = this.owner;
                CarSignalClient current = this.callback;
                try {
                    f0.c_2 snapshot;
                    synchronized (self.lock) {
                        if (!self.closed) {
                            // Take at most 50 queued entries while holding the lock
                            snapshot = new f0.c_2(10);
                            int count = Math.min(50, self.pendingQueue.d);
                            for (int i = 0; i < count; i++) {
                                snapshot.add(self.pendingQueue.removeFirst());
                            }
                            snapshot.f();
                            snapshot.d = true;
                            if (snapshot.c <= 0) {
                                snapshot = f0.c_2.e;
                            }
                        } else {
                            return;
                        }
                    }
                    // The lock is not held while runSafely and sendRevokeAcks run.
                    ListIterator it = snapshot.listIterator(0);
                    while (it.hasNext()) {
                        PhoneSession session = ((ConnectionInfo) it.next()).policy;
                        if (session != null) {
                            self.runSafely(session);
                        }
                    }
                    if (!snapshot.isEmpty()) {
                        // Each drained entry becomes a (label, value) pair, and the whole batch
                        // goes out in one sendRevokeAcks call. A false return fails the client and
                        // ends the flush without rescheduling.
                        ArrayList webrtcRevokeAll = new ArrayList<>(e0.o_2.C(snapshot));
                        ListIterator it2 = snapshot.listIterator(0);
                        while (it2.hasNext()) {
                            ConnectionInfo cancels = (ConnectionInfo) it2.next();
                            String handles = cancels.label;
                            String deliver = cancels.value;
                            webrtcRevokeAll.add(new d0.b_2(handles, deliver));
                        }
                        if (!current.sendRevokeAcks(webrtcRevokeAll)) {
                            current.fail("Acme Cloud connection unavailable");
                            return;
                        }
                    }
                    synchronized (self.lock) {
                        // Closed is checked again because the manager may have closed while the
                        // lock was released.
                        if (self.closed) {
                            return;
                        } else if (self.pendingQueue.isEmpty()) {
                            // Only an empty queue ends the restart: restarting is cleared and
                            // acknowledgeRevokeAll runs. If released is set and no sessionId
                            // exists, the client is also failed as renewing.
                            self.restarting = false;
                            self.acknowledgeRevokeAll(current);
                            if (self.released && self.sessionId == null) {
                                current.fail("Acme Cloud connection renewing");
                            }
                        } else {
                            // More entries are waiting: flush again shortly
                            WebRtcRuntime.scheduler.schedule(new QueueFlushTask(self, current, 1), 500L, TimeUnit.MILLISECONDS);
                        }
                    }
                    return;
                } catch (LinkageError | Exception unused) {
                    current.fail("Acme Cloud connection unavailable");
                    return;
                }
            default:
                PeerConnectionManager que = this.owner;
                CarSignalClient running = this.callback;
                synchronized (que.lock) {
                    if (!que.closed) {
                        try {
                            que.executor.execute(new QueueFlushTask(que, running, 0));
                        } catch (RejectedExecutionException unused2) {
                            running.fail("Acme Cloud connection unavailable");
                        }
                    }
                }
                return;
        }
    }
}
