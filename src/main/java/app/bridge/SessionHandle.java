/*
 * Pairs one ReportState session with the LiveStreamManager it subscribes to and acts on that
 * manager for the session. close only closes the session, while stop and startByName work on the
 * shared manager, and stop does so while holding the manager's lock.
 */
package app.bridge;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import app.camera.Device;
import app.device2.DaemonClient;

public final class SessionHandle implements AutoCloseable {
    public final ReportState session;
    public final LiveStreamManager store;

    public SessionHandle(ReportState session, LiveStreamManager store) {
        this.session = session;
        this.store = store;
    }

    @Override
    public final void close() {
        this.session.close();
    }

    /**
     * Returns true only when the session is still a subscriber, setStreaming accepts the flag and
     * startLive succeeds. If startLive fails, everything is torn down before any
     * RecorderOffException, which leaves the synchronized block and releases the lock.
     */
    public final boolean stop(boolean consumeGeneration) throws JSONException, RecorderOffException {
        LiveStreamManager store = this.store;
        ReportState session = this.session;
        boolean started;
        synchronized (store.lock) {
            boolean registered = store.subscribers.contains(session);
            started = false;
            if (registered && session.setStreaming(consumeGeneration)) {
                if (store.startLive("all", false)) {
                    started = true;
                } else {
                    // Reconfiguration failed: tear the live stream down completely.
                    session.setStreaming(false);
                    store.notifier.stop();
                    // The copy-on-write list is iterated over a snapshot, so closing channels
                    // cannot disturb the loop.
                    for (Channel channel : (CopyOnWriteArrayList<Channel>) store.subscribers) {
                        channel.close();
                    }
                    DaemonClient.isOk(DaemonClient.sendCommand(store.client, "live.stop"));
                    store.generation = 0;
                    store.audioEnabled = false;
                    if ((Boolean) store.recorderOff.a()) {
                        throw new RecorderOffException();
                    }
                }
            }
        }
        return started;
    }

    public final Integer startByName(String name) throws JSONException, RecorderOffException {
        Device match = null;
        // Uses the first Device whose label equals name exactly; with no match it returns null
        // without touching the manager.
        for (Device device : Device.values()) {
            if (device.label.equals(name)) {
                match = device;
                break;
            }
        }
        if (match != null) {
            return this.store.acquireBitrate(this.session, match, "all");
        }
        return null;
    }
}
