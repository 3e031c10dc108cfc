// Runnables that pair a target with one argument, merged into one class; kind picks the body.
package app.vehicle;

import app.camera.MediaRequestHandler;
import app.net.ApiHandler;
import app.storage.VolumeTracker;
import app.strike2.PeerConnectionManager;
import app.strike2.RemoteAccessSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import kotlin.collections.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import kotlin.jvm.functions.Function1;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public TaskRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                // GearQuery's read; the next query may start once this one is no longer pending.
                FutureTask task = (FutureTask) this.target;
                GearQuery query = (GearQuery) this.argument;
                try {
                    task.run();
                } finally {
                    synchronized (query.lock) {
                        if (query.pending == task) {
                            query.pending = null;
                        }
                    }
                }
                return;
            }
            case 8: {
                // LayerController.callNetwork's call; the next call may start once this one is no
                // longer in flight.
                FutureTask task = (FutureTask) this.target;
                LayerController holder = (LayerController) this.argument;
                try {
                    task.run();
                } finally {
                    synchronized (holder.first) {
                        if (holder.second == task) {
                            holder.second = null;
                        }
                    }
                }
                return;
            }
            case 13:
                // The home screen's last status, kept for the next start.
                ((MediaRequestHandler) this.target).saveFile("status.json", ((String) this.argument).getBytes(StandardCharsets.UTF_8));
                return;
            case 16: {
                // Reads the tunnel program's output: each line is kept, cleaned of secrets, for
                // the snapshot, and a line that reports a failure goes to the listener.
                RemoteAccessSession session = (RemoteAccessSession) this.target;
                q0.l_2 listener = (q0.l_2) this.argument;
                Process process = (Process) session.process;
                ApiHandler log = (ApiHandler) session.state;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        String printable = (String) ((Function1) session.pending).invoke(line);
                        synchronized (log) {
                            ArrayDeque lines = (ArrayDeque) log.source;
                            lines.addLast(printable);
                            // only the latest lines are kept
                            while (lines.size() > 50) {
                                lines.removeFirst();
                            }
                        }
                        String failure = (String) session.listener.d(line);
                        if (failure != null) {
                            listener.d(failure);
                        }
                    }
                } catch (IOException e) {
                    // The program closed its output.
                }
                return;
            }
            case 17: {
                // Copies a command's merged output into the buffer line by line.
                StringBuffer buffer = (StringBuffer) this.argument;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(((Process) this.target).getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        buffer.append(line).append('\n');
                    }
                } catch (IOException e) {
                    // The process closed its output; what was read stays in the buffer.
                }
                return;
            }
            case 19: {
                // A task accepted by submitTask; its permit is given back however it ends.
                PeerConnectionManager manager = (PeerConnectionManager) this.argument;
                try {
                    ((q0.a_2) this.target).a();
                } finally {
                    manager.permits.release();
                }
                return;
            }
            case 20: {
                // Releases the sessions of a closed manager, then lets stop() see it finished.
                PeerConnectionManager manager = (PeerConnectionManager) this.argument;
                try {
                    manager.releaseAll((List) this.target);
                } finally {
                    manager.readyLatch.countDown();
                }
                return;
            }
            case 23: {
                // The volume scan that discover2 started: its result replaces the known volumes.
                VolumeTracker tracker = (VolumeTracker) this.target;
                AccessHolder discovery = null;
                try {
                    discovery = (AccessHolder) ((app.call.Supplier) this.argument).get();
                } catch (RuntimeException e) {
                    System.out.println(System.currentTimeMillis() + " warn Storage the volume scan failed: " + e.getMessage());
                    System.out.flush();
                }
                synchronized (tracker.lock) {
                    long now = ((Number) tracker.clock.a()).longValue();
                    tracker.dirty = false;
                    tracker.firstSeen = now;
                    if (discovery != null) {
                        String listing = (String) discovery.helper;
                        String uuid = (String) discovery.state;
                        Map mounted;
                        if (listing != null) {
                            long nextCount = tracker.scanCount + 1L;
                            tracker.scanCount = nextCount;
                            tracker.cachedPath = listing;
                            tracker.cachedLabel = uuid;
                            tracker.lastChangeTime = nextCount;
                            tracker.lastSeen = now;
                            mounted = VolumeTracker.mountedVolumes(listing, uuid);
                        } else {
                            mounted = tracker.lastVolumes;
                        }
                        tracker.updateVolumes((LinkedHashMap) discovery.source, mounted);
                    }
                }
                return;
            }
            default:
                throw new IllegalArgumentException("TaskRunnable kind " + this.kind);
        }
    }
}
