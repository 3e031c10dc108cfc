// The running online hub: the RemoteHub its phone routes are bound to, the ACC state it reports and the
// publisher of its status snapshot. Once stopped it is closing, and it writes no more settings.
package app.bridge;

import app.device2.SnapshotPublisher;
import app.vehicle.RecorderAction;

public final class HubState {
    public final RemoteHub receiver;
    public final RecorderAction acc;
    public final SnapshotPublisher publisher;
    public volatile boolean closing;

    public HubState(RemoteHub receiver, RecorderAction acc, SnapshotPublisher publisher) {
        this.receiver = receiver;
        this.acc = acc;
        this.publisher = publisher;
    }

    public final RemoteHub getReceiver() {
        return receiver;
    }

    public final void stop() {
        closing = true;
    }
}
