/*
 * Bridges WebRTC data channel events to the owning PeerSession: buffered-amount changes wake
 * readers waiting in ChannelReader, while messages and state changes are routed to the session's
 * PeerConnectionManager.
 */
package app.strike2;

import org.webrtc.DataChannel;

import app.functions.Intrinsics;
import app.vehicle.BooleanProvider;

public final class DataChannelObserver2 implements DataChannel.Observer {
    public final DataChannel channel;
    public final PeerSession session;

    public DataChannelObserver2(PeerSession peerSession, DataChannel dataChannel) {
        this.session = peerSession;
        this.channel = dataChannel;
    }

    @Override // org.webrtc.DataChannel.Observer
    public final void onBufferedAmountChange(long previousAmount) {
        PeerSession peerSession = this.session;
        synchronized (peerSession.closeLock) {
            // Bumping the counter under closeLock before notifyAll lets a waiter that captured the
            // old value see the change and stop waiting.
            peerSession.sequence++;
            peerSession.closeLock.notifyAll();
        }
    }

    @Override // org.webrtc.DataChannel.Observer
    public final void onMessage(DataChannel.Buffer buffer) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        PeerSession peerSession = this.session;
        peerSession.callbacks.removePeer(peerSession.transport);
    }

    @Override // org.webrtc.DataChannel.Observer
    public final void onStateChange() {
        PeerSession peerSession = this.session;
        PeerConnectionManager peerConnectionManager = peerSession.callbacks;
        PhoneSession phoneSession = peerSession.transport;
        // If the manager refuses the state-change task, the peer is removed instead.
        if (!peerConnectionManager.submitForPeer(phoneSession, new BooleanProvider(peerSession, this.channel, 18))) {
            peerConnectionManager.removePeer(phoneSession);
        }
    }
}
