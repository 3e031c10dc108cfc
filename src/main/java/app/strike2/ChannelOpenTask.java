package app.strike2;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.webrtc.DataChannel;

/**
 * Runs one step for a PhoneSession and one data channel. kind 0 routes a newly announced channel
 * by its label; any other kind only reports the channel's state to the session.
 */
public final class ChannelOpenTask implements q0.a_2 {
    public final int kind;
    public final PhoneSession owner;
    public final DataChannel channel;

    public ChannelOpenTask(PhoneSession owner, DataChannel channel, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.channel = channel;
    }

    @Override // q0.a_2
    public final Object a() {
        switch (this.kind) {
            case 0: {
                PhoneSession phoneSession = this.owner;
                DataChannel dataChannel = this.channel;
                PeerConnectionManager manager = phoneSession.owner;
                boolean alive;
                // The liveness check and the removal from the session's channel set happen
                // together under the manager lock. If the session is no longer alive, nothing more
                // is done with the channel.
                synchronized (manager.lock) {
                    if (!manager.isConnectionAlive(phoneSession)) {
                        alive = false;
                    } else {
                        phoneSession.channels.remove(dataChannel);
                        alive = true;
                    }
                }
                if (alive) {
                    if (Intrinsics.areEqual(dataChannel.label(), "strike-clips-v1")) {
                        boolean accepted = false;
                        DataChannelSession dataChannelSession = phoneSession.mediaController;
                        dataChannelSession.getClass();
                        // Only the first clips channel is taken, and only while the controller is
                        // open. The slot is claimed under its lock, and the observer is registered
                        // after the lock is released.
                        synchronized (dataChannelSession.requestLock) {
                            if (!dataChannelSession.closed && dataChannelSession.channel == null) {
                                dataChannelSession.channel = dataChannel;
                                accepted = true;
                            }
                        }
                        if (accepted) {
                            dataChannel.registerObserver(new DataChannelObserver(dataChannelSession, dataChannel));
                            return Unit.INSTANCE;
                        }
                        // A duplicate or late channel is closed and disposed so its native
                        // resources are released.
                        dataChannel.close();
                        dataChannel.dispose();
                    } else if (Intrinsics.areEqual(dataChannel.label(), "strike-live-v1")) {
                        // The live channel follows the same claim-once rule, guarded by the
                        // negotiator's state lock.
                        boolean accepted = false;
                        PeerSession peerSession = phoneSession.negotiator;
                        peerSession.getClass();
                        synchronized (peerSession.stateLock) {
                            if (!peerSession.closing && peerSession.dataChannel == null) {
                                peerSession.dataChannel = dataChannel;
                                accepted = true;
                            }
                        }
                        if (accepted) {
                            dataChannel.registerObserver(new DataChannelObserver2(peerSession, dataChannel));
                            return Unit.INSTANCE;
                        }
                        dataChannel.close();
                        dataChannel.dispose();
                    } else if (phoneSession.controlChannel == null && Intrinsics.areEqual(dataChannel.label(), "strike-control-v1")) {
                        phoneSession.controlChannel = dataChannel;
                        dataChannel.registerObserver(new ControlChannelObserver(phoneSession, dataChannel));
                        // Handles the current state at once instead of waiting for the first
                        // change callback.
                        phoneSession.onChannelState(dataChannel);
                    } else {
                        dataChannel.close();
                        dataChannel.dispose();
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                this.owner.onChannelState(this.channel);
                return Unit.INSTANCE;
        }
    }
}
