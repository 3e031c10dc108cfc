// Suppliers that pair two values; kind picks the body. 0 gives the shifter position for a car_service reading:
// the gear the reading carries, or else the gear that the given source reads. 13 to 26 are the phone link's: the
// notification upload's cancel check, the clips channel (15, 16), the live stream (17, 18), the media socket's clip
// ranges (19 to 21), a control reply's slot (24) and whether a phone's request still has its session (26). 9 takes
// the app in front to the turn camera.
package app.vehicle;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

import app.bridge.ByteChunk;
import app.bridge.HttpUtils;
import app.bridge.IpcResponse;
import app.bridge.OpenData;
import app.bridge.OpenResult;
import app.bridge.ReadResult;
import app.bridge.TaggedPayload;
import app.bridge.TimedToken;
import app.call.Supplier;
import app.camera.TurnCamera;
import app.device2.CameraProcesses;
import app.strike.Joiner;
import app.strike2.DataChannelSession;
import app.strike2.PeerConnectionManager;
import app.strike2.PeerSession;
import app.strike2.PhoneSession;
import app.strike2.RangeSessionManager;
import app.strike2.RequestState;
import app.strike2.ServiceHub;
import app.strike2.SessionInfo;
import app.strike2.SessionRecord;
import app.strike2.WebRtcRuntime;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class BooleanProvider implements Supplier {
    public final Object first;
    public final Object second;
    public final int kind;

    public BooleanProvider(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                Supplier gearSource = (Supplier) this.first;
                DiLinkObservation observation = (DiLinkObservation) this.second;
                // The gear source is asked only when the reading has none, as it may wait on the
                // car.
                String gear = observation.gear;
                if (gear == null && gearSource != null) {
                    gear = (String) gearSource.get();
                }
                return gear;
            }
            case 9: {
                // The car's answer to a turn window start: the app in front. One of the car's own
                // camera apps there keeps the window aside; the start is over, so a drawn picture
                // may now show.
                TurnCamera turn = (TurnCamera) this.first;
                String front = (String) this.second;
                turn.startedAt = 0L;
                turn.frontApp = Joiner.contains(CameraProcesses.CAMERA_PACKAGES, front) ? front : null;
                turn.showWindow();
                return Unit.INSTANCE;
            }
            case 13:
                // The notification upload stops once it is cancelled or Strike Services is switched off.
                return Boolean.valueOf(((Boolean) ((Function0) this.first).invoke()).booleanValue() || !((ServiceHub) this.second).isEnabled());
            case 15: {
                // Under the manager's lock: an error on the clips channel.
                DataChannel channel = ((DataChannelSession) this.first).channel;
                return Boolean.valueOf(channel != null && channel.state() == DataChannel.State.OPEN
                        && channel.send(new DataChannel.Buffer(ByteBuffer.wrap((byte[]) this.second), false)));
            }
            case 16:
                readOnClipsChannel((DataChannelSession) this.first, (JSONObject) this.second);
                return Unit.INSTANCE;
            case 17: {
                // The phone's live stream ended from the car's side: it is dropped unless a newer start replaced it.
                PeerSession session = (PeerSession) this.first;
                UUID stream;
                synchronized (session.stateLock) {
                    if (session.generation != ((Ref.LongRef) this.second).element) {
                        return Unit.INSTANCE;
                    }
                    stream = session.callId;
                }
                if (stream != null) {
                    session.stopStream(stream, false);
                }
                return Unit.INSTANCE;
            }
            case 18: {
                // The live channel closing ends the stream it carries and wakes its sender.
                PeerSession session = (PeerSession) this.first;
                DataChannel channel = (DataChannel) this.second;
                if (channel.state() == DataChannel.State.CLOSING || channel.state() == DataChannel.State.CLOSED) {
                    synchronized (session.stateLock) {
                        if (session.dataChannel == channel) {
                            session.dataChannel = null;
                        }
                    }
                    session.stopStream(null, true);
                    synchronized (session.closeLock) {
                        session.sequence++;
                        session.closeLock.notifyAll();
                    }
                }
                return Unit.INSTANCE;
            }
            case 19:
                loadRanges((RangeSessionManager) this.first, (RequestState) this.second);
                return Unit.INSTANCE;
            case 20: {
                RangeSessionManager manager = (RangeSessionManager) this.first;
                synchronized (manager.lock) {
                    manager.sendError((UUID) this.second, "busy", null);
                }
                return Unit.INSTANCE;
            }
            case 21:
                sendRange((RangeSessionManager) this.first, (SessionRecord) this.second);
                return Unit.INSTANCE;
            case 24: {
                // Under the manager's lock: the reply slot of a request, or none when too many wait.
                ((Ref.ObjectRef) this.first).element = ((PhoneSession) this.second).reserveReply();
                return Boolean.TRUE;
            }
            case 26:
                return Boolean.valueOf(((PeerConnectionManager) this.first).isConnectionAlive((PhoneSession) this.second));
            default:
                throw new IllegalArgumentException("BooleanProvider kind " + this.kind);
        }
    }

    /** Bytes of a clip range go out in slices of at most this many bytes (the clip.read limit). */
    private static final int RANGE_SLICE = 49152;

    /**
     * A clips-channel request is a clip.read of the transfer the control channel opened; its frame goes out on the
     * clips channel as the channel drains, and a refusal as an error there.
     */
    private static void readOnClipsChannel(DataChannelSession channel, JSONObject request) {
        UUID id;
        try {
            id = UUID.fromString(request.optString("id"));
        } catch (IllegalArgumentException e) {
            DataChannelSession.closeChannel(channel);
            return;
        }
        String requestId = id.toString();
        try {
            HttpUtils reply = channel.logger.readClip(id, requestId, request);
            if (!(reply instanceof TaggedPayload)) {
                channel.sendError(id, new JSONObject(new String(((IpcResponse) reply).data, StandardCharsets.UTF_8)).optString("error", "unavailable"));
                return;
            }
            TaggedPayload frame = (TaggedPayload) reply;
            long now = System.nanoTime();
            SessionInfo info = new SessionInfo(id, frame.label, now, now + 45000000000L, 0);
            synchronized (channel.requestLock) {
                if (channel.closed || channel.pendingRequests.containsKey(id)) {
                    channel.sendError(id, "invalid-request");
                    return;
                }
                channel.pendingRequests.put(id, info);
            }
            WebRtcRuntime.workerPool.execute(() -> {
                try {
                    channel.sendRequest(info, frame.data);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (JSONException e) {
                    DataChannelSession.closeChannel(channel);
                } finally {
                    channel.completeRequest(info);
                }
            });
        } catch (RejectedExecutionException e) {
            synchronized (channel.requestLock) {
                channel.pendingRequests.remove(id);
            }
            sendErrorQuietly(channel, id, "busy");
        } catch (JSONException e) {
            DataChannelSession.closeChannel(channel);
        }
    }

    private static void sendErrorQuietly(DataChannelSession channel, UUID id, String error) {
        try {
            channel.sendError(id, error);
        } catch (JSONException e) {
            DataChannelSession.closeChannel(channel);
        }
    }

    /** Opens the clip a media-socket source names; its sessions then get their "opened" and their bytes. */
    private static void loadRanges(RangeSessionManager manager, RequestState state) {
        OpenResult opened = state.client.openClip(state.key.collection, state.key.clip, state.key.revision, (Function0<Boolean>) () -> {
            synchronized (manager.lock) {
                return !manager.closed && manager.sources.get(state.key) == state;
            }
        });
        synchronized (manager.lock) {
            if (manager.closed || manager.sources.get(state.key) != state) {
                return;
            }
            if (!(opened instanceof OpenData)) {
                manager.failSessions(state);
                return;
            }
            state.payload = new TimedToken(((OpenData) opened).transfer, ((OpenData) opened).total);
            try {
                for (Object session : new ArrayList<>(manager.sessions.values())) {
                    if (((SessionRecord) session).owner == state) {
                        manager.openRange((SessionRecord) session);
                        // attempts marks a session with bytes to send.
                        ((SessionRecord) session).attempts = 1;
                        manager.scheduleDelayedCheck((SessionRecord) session, 0L);
                    }
                }
            } catch (JSONException e) {
                manager.failSessions(state);
            }
        }
    }

    /**
     * Sends the next slice of a session's range as a binary frame (the request id's 16 bytes, then the bytes), or its
     * "end" after the last; while the socket's queue is full it tries again shortly.
     */
    private static void sendRange(RangeSessionManager manager, SessionRecord session) {
        long offset;
        long remaining;
        String transfer;
        synchronized (manager.lock) {
            session.closedFlag = false;
            if (manager.closed || manager.sessions.get(session.uuid) != session || session.owner.payload == null) {
                return;
            }
            offset = session.timeoutMillis;
            remaining = session.retryDelay;
            transfer = session.owner.payload.transfer;
        }
        ReadResult read = session.owner.client.readBytes(offset, transfer, (int) Math.min(RANGE_SLICE, remaining));
        synchronized (manager.lock) {
            if (manager.closed || manager.sessions.get(session.uuid) != session) {
                return;
            }
            if (!(read instanceof ByteChunk) || ((ByteChunk) read).data.length == 0) {
                manager.sendError(session.uuid, "unavailable", null);
                return;
            }
            byte[] data = ((ByteChunk) read).data;
            l1.f_2 socket = (l1.f_2) manager.socket;
            if (socket.queueSize() + data.length + 16 > 524288L) {
                manager.scheduleDelayedCheck(session, 50L);
                return;
            }
            ByteBuffer frame = ByteBuffer.allocate(16 + data.length);
            frame.putLong(session.uuid.getMostSignificantBits()).putLong(session.uuid.getLeastSignificantBits()).put(data);
            if (!socket.h(2, okio.ByteString.of(frame.array()))) {
                manager.close();
                socket.a();
                return;
            }
            session.timeoutMillis += data.length;
            session.retryDelay -= data.length;
            try {
                if (session.retryDelay == 0L) {
                    manager.finishSession(session);
                } else {
                    manager.scheduleDelayedCheck(session, 0L);
                }
            } catch (JSONException e) {
                manager.sendError(session.uuid, "unavailable", null);
            }
        }
    }
}
