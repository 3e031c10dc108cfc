// Runnables whose kind picks the job: 0 is a tick of the shell's retry timer, 16 reconnects the car
// client after its back-off, 17 drains the phone sessions queued for release, 23 closes a clip
// stream off the caller's thread, 24 holds the red deterrent screen up until its time runs out.
package app.dispatch;

import java.io.FileInputStream;
import java.io.IOException;

import app.events.RedScreen;
import app.strike2.CarClient;
import app.strike2.CarSignalClient;
import app.strike2.PeerConnectionManager;
import app.strike2.PhoneSession;
import app.vehicle.ActionTask;

public final class PageTask implements Runnable {
    public final int kind;
    public final Object target;

    public PageTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DelayedTrigger trigger = (DelayedTrigger) this.target;
                // A tick that is no longer the pending one was cancelled after it was posted.
                if (trigger.pendingTask != this) {
                    return;
                }
                trigger.pendingTask = null;
                if (trigger.suspended || !trigger.armed || !trigger.enabled || trigger.running) {
                    return;
                }
                trigger.running = true;
                // onStop makes one retry and then calls ActionTask kind 2, which clears running and
                // schedules the next tick with a doubled delay.
                trigger.onStop.d(new ActionTask(2, trigger));
                return;
            }
            case 16:
                ((CarClient) this.target).connect();
                return;
            case 17: {
                // Drains until the release queue is empty; the next queued release then schedules
                // a new drain. A release that fails ends the signalling connection.
                PeerConnectionManager manager = (PeerConnectionManager) this.target;
                while (true) {
                    PhoneSession session;
                    synchronized (manager.lock) {
                        if (manager.releaseQueue.isEmpty()) {
                            manager.draining = false;
                            return;
                        }
                        session = (PhoneSession) manager.releaseQueue.removeFirst();
                    }
                    try {
                        manager.runSafely(session);
                    } catch (LinkageError | RuntimeException e) {
                        CarSignalClient client;
                        synchronized (manager.lock) {
                            client = manager.signaling;
                        }
                        if (client != null) {
                            client.fail("Acme Cloud connection unavailable");
                        }
                    }
                }
            }
            case 23:
                try {
                    ((FileInputStream) this.target).close();
                } catch (IOException ignored) {
                }
                return;
            case 24: {
                RedScreen screen = (RedScreen) this.target;
                try {
                    while (true) {
                        synchronized (screen) {
                            if (screen.raised == null) {
                                return;
                            }
                            long now = ((Number) screen.clock.get()).longValue();
                            if (now >= screen.untilMs) {
                                // The panel goes off with the layer once the car is off.
                                screen.hideOverlay(true);
                                return;
                            }
                            // The panel is woken again every 10 s so it does not dim under the
                            // layer.
                            if (now - screen.holdStartMs >= 10000L) {
                                screen.wakeScreen();
                            }
                        }
                        Thread.sleep(250L);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            default:
                throw new IllegalStateException("PageTask kind " + this.kind);
        }
    }
}
