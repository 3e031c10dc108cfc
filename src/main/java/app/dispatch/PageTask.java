// Runnables whose kind picks the job: 0 is a tick of the shell's retry timer, 4 is the daemon's
// card-transfer thread, 6 writes the live relay's packets to its client, 10 and 11 flush the storage
// and Wi-Fi traces, 16 reconnects the car client after its back-off, 17 drains the phone sessions
// queued for release, 23 closes a clip stream off the caller's thread, 24 holds the red deterrent
// screen up until its time runs out.
package app.dispatch;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.device.StateSupplier;
import app.device2.ByteChunk;
import app.device2.CardWatchdog;
import app.device2.ClientConnection;
import app.device2.TraceLog;
import app.device2.WifiTraceLogger;

import app.events.RedScreen;
import app.strike2.CarClient;
import app.strike2.CarSignalClient;
import app.strike2.PeerConnectionManager;
import app.strike2.PhoneSession;
import app.vehicle.ActionTask;

public final class PageTask implements Runnable {
    public final int kind;
    public final Object target;
    public Object argument;

    public PageTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // The card-transfer thread of the daemon's card watchdog; recorder is the elapsed-realtime clock.
    public PageTask(CardWatchdog watchdog, StateSupplier recorder) {
        this(4, watchdog);
        this.argument = recorder;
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
            case 4: {
                // Each healthy card folder the watchdog queues gets the clips held for it on
                // internal storage moved back; it stays in queued, which keeps a recovery lease off
                // its card, until that is done. The thread ends when the watchdog interrupts it.
                CardWatchdog watchdog = (CardWatchdog) this.target;
                try {
                    while (true) {
                        File dir = (File) watchdog.scanQueue.take();
                        try {
                            // A card that went into recovery after the folder was queued is left alone.
                            if (!watchdog.holds(dir)) {
                                watchdog.sysInfo.invoke(dir);
                            }
                        } catch (RuntimeException e) {
                            String message = "could not move clips held for " + dir.getPath() + " back to the card: " + e.getMessage();
                            System.out.println(System.currentTimeMillis() + " warn Card " + message);
                            System.out.flush();
                        } finally {
                            watchdog.queued.remove(dir);
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
            case 6: {
                // The relay client's writer: each packet goes out as a 4-byte big-endian length,
                // then its flags byte, its time and its bytes. A failed write or a replaced client
                // ends it, and the client is released either way.
                ClientConnection client = (ClientConnection) this.target;
                try {
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.socket.getOutputStream()));
                    while (!client.closed) {
                        // The wait is bounded so a client closed while its queue is empty is noticed.
                        ByteChunk chunk = client.queue.poll(1000L, TimeUnit.MILLISECONDS);
                        if (chunk == null) {
                            continue;
                        }
                        out.writeInt(9 + chunk.payload.length);
                        out.writeByte(chunk.count);
                        out.writeLong(chunk.time);
                        out.write(chunk.payload);
                        if (client.queue.isEmpty()) {
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    client.owner.release(client);
                }
                return;
            }
            case 10: {
                // Writes the queued storage alerts to the trace with the system's storage state and
                // logs since the last flush. alertScheduled is cleared under the lock once the queue
                // is empty, so an alert added later schedules a new flush.
                TraceLog log = (TraceLog) this.target;
                while (true) {
                    ArrayList alerts;
                    long since;
                    long now = ((Number) log.clock.get()).longValue();
                    synchronized (log.lock) {
                        if (log.pendingAlerts.isEmpty()) {
                            log.alertScheduled.set(false);
                            return;
                        }
                        alerts = new ArrayList(log.pendingAlerts);
                        log.pendingAlerts.clear();
                        // The first flush looks 5 minutes back.
                        since = log.markedAt != null ? log.markedAt : now - 300000L;
                        log.markedAt = now;
                    }
                    List details = (List) log.logCollector.d(since);
                    log.append("storage details for: " + String.join("; ", (List<String>) alerts), details);
                }
            }
            case 11: {
                // Adds a Wi-Fi dump to the trace after notable Wi-Fi lines; a dump the same as the
                // last one written is left out. flushQueued is cleared under the lock once the queue
                // is empty, so a later notable line queues a new flush.
                WifiTraceLogger logger = (WifiTraceLogger) this.target;
                while (true) {
                    synchronized (logger.lock) {
                        if (logger.pendingCommit.isEmpty()) {
                            logger.flushQueued.set(false);
                            return;
                        }
                        logger.pendingCommit.clear();
                    }
                    List<String> dump = (List<String>) logger.powerSampler.invoke();
                    logger.lastFlush = ((Number) logger.clock.invoke()).longValue();
                    if (dump.isEmpty()) {
                        continue;
                    }
                    String text = String.join("\n", dump);
                    if (text.equals(logger.lastLine)) {
                        continue;
                    }
                    logger.lastLine = text;
                    logger.appendTrace("Wi-Fi state from dumpsys", dump);
                }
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
