// One paired phone's WebRTC connection to the car: the PeerConnection made from the phone's offer, its
// control, clips (DataChannelSession) and live (PeerSession) channels, and the replies queued for the
// control channel. PeerConnectionManager owns it; state shared with the manager changes under its lock.
package app.strike2;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import app.bridge.TransferHandler;
import app.device2.TaskRunner;
import app.dispatch.LambdaAdapter;
import app.dispatch.RouteDispatcher;
import net.NetworkUtils;

public final class PhoneSession implements PeerConnection.Observer {
    /** Replies waiting for their turn; past this many the phone is answered busy. */
    private static final int MAX_PENDING_REPLIES = 8;
    /** The control channel is not filled past this many buffered bytes. */
    private static final long MAX_BUFFERED = 131072;

    public final PeerConnectionManager owner;
    /** The signalling client: answers and candidates go out through it. */
    public final CarSignalClient outbox;
    public final String callId;
    /** Session id of the offer now in force. */
    public String remoteId;
    public String offerSdp;
    public ArrayList iceServers;
    /** elapsedRealtime at which the relay credentials run out. */
    public long scheduledAt;
    public boolean open = true;
    /** Remote candidates that arrived before the remote description was applied. */
    public final ArrayList<IceCandidate> pendingCandidates = new ArrayList<>();
    /** The ICE ufrag of the phone's offer, which every remote candidate must carry; empty if none. */
    public String lastError;
    /** The remote description is applied, so candidates go straight to the connection. */
    public boolean stopped;
    public PeerConnection peerConnection;
    /** Channels the phone announced that are not routed yet. */
    public final HashSet<DataChannel> channels = new HashSet<>();
    public DataChannel controlChannel;
    public final DataChannelSession mediaController;
    public final PeerSession negotiator;
    public final TransferHandler stats;
    /** Tasks queued for this phone on the manager's executor. */
    public final Semaphore sendPermits = new Semaphore(16);
    public final Object candidateLock = new Object();
    /** Local ICE ufrag to the session id it answered, for the last two offers. */
    public final LinkedHashMap ufragMap = new LinkedHashMap();
    /** Bumped each time a flush retry is scheduled. */
    public long generation;
    public ScheduledFuture keepAliveTimer;
    /** Frames cleared for sending, in order. */
    public final SendQueue outgoing = new SendQueue();
    /** Reserved reply slots by sequence; a null value is a reply not ready yet. */
    public final TreeMap<Long, List<ControlFrame>> pendingReplies = new TreeMap<>();
    public long nextReply;
    private final Object flushLock = new Object();

    public PhoneSession(PeerConnectionManager owner, CarSignalClient outbox, String callId, String remoteId, String sdp, ArrayList iceServers, long scheduledAt, RouteDispatcher settings) {
        this.owner = owner;
        this.outbox = outbox;
        this.callId = callId;
        this.remoteId = remoteId;
        this.offerSdp = sdp;
        this.iceServers = iceServers;
        this.scheduledAt = scheduledAt;
        String ufrag = NetworkUtils.extractBase64Value(sdp);
        this.lastError = ufrag == null ? "" : ufrag;
        this.stats = new TransferHandler(owner.listener);
        this.mediaController = new DataChannelSession(owner, this, this.stats);
        this.negotiator = new PeerSession(owner, this, settings);
    }

    /** True while the session is current and still answering the offer with this session id. */
    public static final boolean matchesRemote(PhoneSession session, String remoteId) {
        synchronized (session.owner.lock) {
            return session.owner.isConnectionAlive(session) && remoteId.equals(session.remoteId);
        }
    }

    /**
     * Creates the PeerConnection (relay only) and applies the phone's offer. Runs on the manager's
     * executor; the answer follows through SdpCallback.
     */
    public final void connect(Context context) {
        PeerConnectionFactory factory;
        synchronized (WebRtcRuntime.class) {
            factory = WebRtcRuntime.factory;
            if (factory == null) {
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context.getApplicationContext()).createInitializationOptions());
                factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
                WebRtcRuntime.factory = factory;
            }
        }
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(this.iceServers);
        configuration.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        PeerConnection connection = factory.createPeerConnection(configuration, this);
        if (connection == null) {
            throw sneakyThrow(new WebRtcException("Cannot create the phone connection"));
        }
        String offer;
        String session;
        synchronized (this.owner.lock) {
            if (!this.owner.isConnectionAlive(this)) {
                connection.dispose();
                return;
            }
            this.peerConnection = connection;
            offer = this.offerSdp;
            session = this.remoteId;
        }
        connection.setRemoteDescription(new SdpCallback(this, session, connection, 1), new SessionDescription(SessionDescription.Type.OFFER, offer));
    }

    /** Applies a restart offer (a new session id and ICE credentials) to the existing connection. */
    public final void renegotiate(String remoteId, String sdp, List iceServers, long scheduledAt) {
        String ufrag = NetworkUtils.extractBase64Value(sdp);
        PeerConnection connection;
        synchronized (this.owner.lock) {
            if (!this.owner.isConnectionAlive(this)) {
                return;
            }
            this.remoteId = remoteId;
            this.offerSdp = sdp;
            this.lastError = ufrag == null ? "" : ufrag;
            this.stopped = false;
            this.pendingCandidates.clear();
            this.iceServers = new ArrayList(iceServers);
            this.scheduledAt = scheduledAt;
            connection = this.peerConnection;
        }
        if (connection == null) {
            this.owner.removePeer(this);
            return;
        }
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(new ArrayList(iceServers));
        configuration.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        if (!connection.setConfiguration(configuration)) {
            this.owner.removePeer(this);
            return;
        }
        connection.setRemoteDescription(new SdpCallback(this, remoteId, connection, 1), new SessionDescription(SessionDescription.Type.OFFER, sdp));
    }

    /** Runs the step on the manager's executor; a phone that cannot take it is dropped. */
    public final void onStateUpdate(q0.a_2 step) {
        if (!this.owner.submitForPeer(this, step)) {
            this.owner.removePeer(this);
        }
    }

    /** The control channel opening lets replies flow; its closing ends the session. */
    public final void onChannelState(DataChannel channel) {
        if (channel != this.controlChannel) {
            return;
        }
        switch (WebRtcStateMaps.$SwitchMap$org$webrtc$DataChannel$State[channel.state().ordinal()]) {
            case 1:
                flush();
                return;
            case 2:
            case 3:
                this.owner.removePeer(this);
                return;
            default:
                return;
        }
    }

    /** Marks the session gone. Called under the manager's lock, so it only flips flags. */
    public final void reset() {
        this.open = false;
        this.mediaController.closed = true;
        ScheduledFuture timer = this.keepAliveTimer;
        this.keepAliveTimer = null;
        if (timer != null) {
            timer.cancel(false);
        }
    }

    /** Releases the connection, its channels and its transfers. Runs on the manager's executor. */
    public final void release() {
        PeerConnection connection;
        ArrayList<DataChannel> unrouted;
        DataChannel control;
        DataChannel clips;
        synchronized (this.owner.lock) {
            reset();
            connection = this.peerConnection;
            this.peerConnection = null;
            unrouted = new ArrayList<>(this.channels);
            this.channels.clear();
            control = this.controlChannel;
            this.pendingReplies.clear();
            this.outgoing.pending.clear();
            this.outgoing.bufferedBytes = 0;
        }
        synchronized (this.mediaController.requestLock) {
            clips = this.mediaController.channel;
            this.mediaController.channel = null;
        }
        this.mediaController.abort();
        this.negotiator.close();
        this.stats.close();
        if (control != null) {
            unrouted.add(control);
        }
        if (clips != null) {
            unrouted.add(clips);
        }
        for (DataChannel channel : unrouted) {
            channel.unregisterObserver();
            channel.close();
            channel.dispose();
        }
        if (connection != null) {
            connection.close();
            connection.dispose();
        }
    }

    // PeerConnection.Observer

    /** Each local candidate goes to the phone under the session id of the offer its ufrag answered. */
    @Override
    public final void onIceCandidate(IceCandidate candidate) {
        String[] parts = candidate.sdp.split(" ");
        String ufrag = null;
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equals("ufrag")) {
                ufrag = parts[i + 1];
            }
        }
        String session;
        synchronized (this.candidateLock) {
            session = ufrag == null ? null : (String) this.ufragMap.get(ufrag);
        }
        if (session == null || !this.owner.isConnectionAlive(this)) {
            return;
        }
        try {
            JSONObject line = new JSONObject().put("candidate", candidate.sdp).put("sdpMid", candidate.sdpMid == null ? JSONObject.NULL : candidate.sdpMid).put("sdpMLineIndex", candidate.sdpMLineIndex);
            JSONObject data = new JSONObject().put("sessionId", session).put("version", 1).put("candidate", line);
            if (!this.outbox.sendSignal("candidate", this.callId, data)) {
                this.owner.removePeer(this);
            }
        } catch (JSONException e) {
            this.owner.removePeer(this);
        }
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        switch (WebRtcStateMaps.$SwitchMap$org$webrtc$PeerConnection$IceConnectionState[newState.ordinal()]) {
            case 4:
            case 5:
                this.owner.removePeer(this);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
        boolean alive;
        synchronized (this.owner.lock) {
            alive = this.owner.isConnectionAlive(this);
            if (alive) {
                this.channels.add(dataChannel);
            }
        }
        if (!alive) {
            dataChannel.close();
            dataChannel.dispose();
            return;
        }
        onStateUpdate(new ChannelOpenTask(this, dataChannel, 0));
    }

    // Replies on the control channel

    /** Sends a reply at once, ahead of any reserved slot. */
    public final void send(byte[] bytes) {
        synchronized (this.owner.lock) {
            if (!this.owner.isConnectionAlive(this)) {
                return;
            }
            this.outgoing.pending.addLast(new ControlFrame(bytes, false, null, null));
            this.outgoing.bufferedBytes += bytes.length;
        }
        flush();
    }

    /** An error reply outside the reserved slots; id may be null. */
    public final void sendError(String id, String error) {
        try {
            send(errorReply(id, error));
        } catch (JSONException e) {
            this.owner.removePeer(this);
        }
    }

    /** An error reply in the slot reserved for the request. */
    public final void sendErrorTo(long slot, String id, String error) {
        try {
            ArrayList<ControlFrame> frames = new ArrayList<>(1);
            frames.add(new ControlFrame(errorReply(id, error), false, null, null));
            enqueue(frames, slot);
        } catch (JSONException e) {
            removePending(slot);
        }
    }

    /** Fills a reserved slot; replies leave in the order their slots were reserved. */
    public final void enqueue(List<ControlFrame> frames, long slot) {
        synchronized (this.owner.lock) {
            if (!this.owner.isConnectionAlive(this) || !this.pendingReplies.containsKey(slot)) {
                return;
            }
            this.pendingReplies.put(slot, frames);
            releaseReadyReplies();
        }
        flush();
    }

    /** Gives up a reserved slot without a reply. */
    public final void removePending(long slot) {
        synchronized (this.owner.lock) {
            this.pendingReplies.remove(slot);
            releaseReadyReplies();
        }
        flush();
    }

    /** Reserves the next reply slot; null when too many replies are waiting. Under the manager's lock. */
    public final Long reserveReply() {
        if (this.pendingReplies.size() >= MAX_PENDING_REPLIES) {
            return null;
        }
        long slot = this.nextReply++;
        this.pendingReplies.put(slot, null);
        return slot;
    }

    /**
     * Moves leading, filled slots to the send queue. A reply the queue has no room for is replaced by
     * a busy error for its request. Under the manager's lock.
     */
    private void releaseReadyReplies() {
        Iterator<Map.Entry<Long, List<ControlFrame>>> it = this.pendingReplies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, List<ControlFrame>> entry = it.next();
            List<ControlFrame> frames = entry.getValue();
            if (frames == null) {
                return;
            }
            it.remove();
            if (!this.outgoing.enqueue(frames)) {
                String requestId = frames.isEmpty() ? null : frames.get(0).requestId;
                try {
                    byte[] busy = errorReply(requestId, "busy");
                    this.outgoing.pending.addLast(new ControlFrame(busy, false, null, null));
                    this.outgoing.bufferedBytes += busy.length;
                } catch (JSONException e) {
                    // nothing can be said about this request
                }
            }
        }
    }

    /**
     * Sends queued frames while the control channel has room. With frames left over, a retry is
     * scheduled in case no buffered-amount change arrives.
     */
    public final void flush() {
        DataChannel channel;
        synchronized (this.owner.lock) {
            if (!this.owner.isConnectionAlive(this)) {
                return;
            }
            channel = this.controlChannel;
        }
        if (channel == null || channel.state() != DataChannel.State.OPEN) {
            return;
        }
        LambdaAdapter sender = new LambdaAdapter(this, channel, 12);
        synchronized (this.flushLock) {
            while (true) {
                ControlFrame frame;
                synchronized (this.owner.lock) {
                    if (!this.owner.isConnectionAlive(this) || this.outgoing.pending.isEmpty()) {
                        return;
                    }
                    if (channel.bufferedAmount() >= MAX_BUFFERED) {
                        if (this.keepAliveTimer == null) {
                            long next = ++this.generation;
                            this.keepAliveTimer = WebRtcRuntime.scheduler.schedule(new TaskRunner(this, next, 2), 100L, TimeUnit.MILLISECONDS);
                        }
                        return;
                    }
                    frame = this.outgoing.pending.removeFirst();
                    this.outgoing.bufferedBytes -= frame.bytes.length;
                    this.outgoing.sentFrames++;
                    this.outgoing.sentBytes += frame.bytes.length;
                }
                if (!((Boolean) sender.apply2(frame)).booleanValue()) {
                    this.owner.removePeer(this);
                    return;
                }
            }
        }
    }

    /**
     * A state reply {"v":1,"id","ok":true,"state",...}: stream, audio, quality and bitrateBps when
     * given, then the extra fields. Sent at once. The mask is the Kotlin default-argument mask;
     * absent values are passed as null.
     */
    public static final void sendStateReply$default(PhoneSession session, String id, String state, String stream, Boolean audio, String quality, Integer bitrateBps, JSONObject extra, int mask) {
        try {
            JSONObject reply = new JSONObject().put("v", 1).put("id", id).put("ok", true).put("state", state);
            if (stream != null) {
                reply.put("stream", stream);
            }
            if (audio != null) {
                reply.put("audio", audio.booleanValue());
            }
            if (quality != null) {
                reply.put("quality", quality);
            }
            if (bitrateBps != null) {
                reply.put("bitrateBps", bitrateBps.intValue());
            }
            if (extra != null) {
                Iterator keys = extra.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    reply.put(key, extra.get(key));
                }
            }
            session.send(reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            session.sendError(id, "unavailable");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static byte[] errorReply(String id, String error) throws JSONException {
        return new JSONObject().put("v", 1).put("id", id == null ? JSONObject.NULL : id).put("ok", false).put("error", error).toString().getBytes(StandardCharsets.UTF_8);
    }
}
