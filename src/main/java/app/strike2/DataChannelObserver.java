/*
 * Reacts to WebRTC data-channel events on behalf of one DataChannelSession. Buffer changes bump
 * the session's bufferedUpdates counter under bufferLock and wake waiters, which cuts short the
 * wait in sendRequest. A closing or closed channel, or any rejected inbound message, goes through
 * DataChannelSession.closeChannel. Accepted text messages are parsed to JSON and handed to the
 * signaling queue as a task.
 */
package app.strike2;

import app.vehicle.BooleanProvider;

import org.json.JSONObject;
import org.webrtc.DataChannel;

public final class DataChannelObserver implements DataChannel.Observer {

    public final DataChannelSession owner;

    public final DataChannel channel;

    public DataChannelObserver(DataChannelSession owner, DataChannel channel) {
        this.owner = owner;
        this.channel = channel;
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
        DataChannelSession dataChannelSession = owner;

        // The increment and notifyAll happen under the same monitor that sendRequest waits on, so
        // a change cannot slip between its snapshot and its wait.
        synchronized (dataChannelSession.bufferLock) {
            dataChannelSession.bufferedUpdates++;
            dataChannelSession.bufferLock.notifyAll();
        }
    }

    @Override
    public void onStateChange() {
        DataChannel channelState = channel;
        if (channelState.state() == DataChannel.State.CLOSED || channelState.state() == DataChannel.State.CLOSING) {
            DataChannelSession.closeChannel(owner);
        }
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {

        DataChannel.Buffer messageBuffer = buffer;

        if (!owner.closed) {
            // Binary frames, payloads over 4096 bytes and messages beyond the limiter's allowance
            // all close the channel; because || short-circuits, the limiter is only consulted once
            // the first two checks pass.
            if (messageBuffer.binary
                    || messageBuffer.data.remaining() > 4096
                    || !owner.limiter.tryAcquire()) {
                DataChannelSession.closeChannel(owner);
                return;
            }
            byte[] bytes = new byte[messageBuffer.data.remaining()];
            messageBuffer.data.get(bytes);
            JSONObject parsedMessage = e0.z_2.s(bytes);
            // Bytes that do not parse to a JSON object close the channel instead of being ignored.
            if (parsedMessage == null) {
                DataChannelSession.closeChannel(owner);
                return;
            }
            DataChannelSession dataChannelSession = owner;
            // If submitForPeer reports false, the channel is closed as well.
            if (!dataChannelSession.signaling.submitForPeer(dataChannelSession.queue,
                    new BooleanProvider(dataChannelSession, parsedMessage, 16))) {
                DataChannelSession.closeChannel(owner);
            }
        }
    }
}
