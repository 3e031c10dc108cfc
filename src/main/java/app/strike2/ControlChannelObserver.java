package app.strike2;

import app.bridge.SessionHandle;
import app.camera.DiagnosticTask;
import app.dispatch.BackgroundTask;
import app.dispatch.PlayerRunnable;
import app.strike.MapUtils;
import app.ui.ThumbnailTask;
import app.vehicle.BooleanProvider;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

/**
 * Handles the control data channel of one PhoneSession. It parses JSON requests, routes live.*
 * operations to the PeerSession and sends everything else down the general request path.
 */
public final class ControlChannelObserver implements DataChannel.Observer {
    public final DataChannel channel;
    public final PhoneSession owner;

    public ControlChannelObserver(PhoneSession phoneSession, DataChannel dataChannel) {
        this.owner = phoneSession;
        this.channel = dataChannel;
    }

    @Override // org.webrtc.DataChannel.Observer
    public final void onBufferedAmountChange(long previousAmount) {
        // Every change in the buffered amount triggers a flush of the session's outbox.
        this.owner.flush();
    }

    @Override // org.webrtc.DataChannel.Observer
    public final void onMessage(DataChannel.Buffer buffer) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // The whole peer is dropped, with no reply, for any of these: a message that arrives
        // before the outbox is ready, a binary message, text over 4096 bytes, or JSON that is not
        // an object.
        if (!this.owner.outbox.isReady()) {
            this.owner.owner.removePeer(this.owner);
            return;
        }
        if (buffer.binary || buffer.data.remaining() > 4096) {
            this.owner.owner.removePeer(this.owner);
            return;
        }
        // Copies exactly the remaining bytes; the buffer's position moves past them.
        byte[] data = new byte[buffer.data.remaining()];
        buffer.data.get(data);
        JSONObject message = MapUtils.parseObject(data);
        if (message == null) {
            this.owner.owner.removePeer(this.owner);
            return;
        }
        PhoneSession phoneSession = this.owner;
        // A peer that has already gone is ignored without a reply.
        if (!phoneSession.owner.isConnectionAlive(phoneSession)) {
            return;
        }
        // Live operations validate the request first. Errors raised before the id is known are
        // sent with a null id.
        if (SetsKt.setOf(new String[]{"live.capabilities", "live.start", "live.stop", "live.audio", "live.quality"}).contains(message.optString("op"))) {
            PeerSession peerSession = phoneSession.negotiator;
            peerSession.getClass();
            Object idValue = message.opt("id");
            String requestId = idValue instanceof String ? (String) idValue : null;
            if (requestId == null) {
                peerSession.transport.sendError(null, "invalid-request");
                return;
            }
            UUID parsedId;
            try {
                // UUID.fromString also accepts forms whose toString differs, such as upper-case
                // hex. The check below then rejects those.
                parsedId = UUID.fromString(requestId);
            } catch (IllegalArgumentException e) {
                peerSession.transport.sendError(null, "invalid-request");
                return;
            }
            // Only canonical UUID request ids on protocol version 1 are accepted.
            if (!Intrinsics.areEqual(parsedId.toString(), requestId) || message.optLong("v", -1L) != 1L) {
                peerSession.transport.sendError(null, "invalid-request");
                return;
            }
            String op = message.optString("op");
            if (op != null) {
                switch (op) {
                    case "live.capabilities": {
                        // Key counts must match exactly, so any extra key is rejected. v, id and
                        // op make 3, and each op adds its own fields; live.audio, for example,
                        // adds stream and audio to make 5.
                        if (message.length() != 3) {
                            peerSession.transport.sendError(requestId, "invalid-request");
                            return;
                        }
                        PhoneSession transport = peerSession.transport;
                        Ref.ObjectRef pendingRef = new Ref.ObjectRef();
                        // pendingRef is filled only by the task run under runIfAlive. If no slot
                        // was reserved, the reply is busy.
                        transport.owner.runIfAlive(transport, new BooleanProvider(pendingRef, transport, 24));
                        Long pendingId = (Long) pendingRef.element;
                        if (pendingId != null) {
                            long longValue = pendingId;
                            try {
                                WebRtcRuntime.workerPool.execute(new PlayerRunnable(3, longValue, transport, requestId));
                                return;
                            } catch (RejectedExecutionException e) {
                                // When the pool refuses the task, the reservation is released so
                                // the slot is not lost.
                                transport.removePending(longValue);
                                transport.sendError(requestId, "busy");
                                return;
                            }
                        }
                        transport.sendError(requestId, "busy");
                        return;
                    }
                    case "live.audio": {
                        UUID stream = InputPatterns.parseUuid(message.opt("stream"));
                        Object audioValue = message.opt("audio");
                        Boolean audio = audioValue instanceof Boolean ? (Boolean) audioValue : null;
                        if (message.length() == 5 && stream != null && audio != null) {
                            peerSession.offer(requestId, stream, audio);
                            return;
                        }
                        peerSession.transport.sendError(requestId, "invalid-request");
                        return;
                    }
                    case "live.start": {
                        Object qualityValue = message.opt("quality");
                        String quality = qualityValue instanceof String ? (String) qualityValue : null;
                        Object audioValue = message.opt("audio");
                        UUID stream;
                        if (message.has("stream")) {
                            stream = InputPatterns.parseUuid(message.opt("stream"));
                        } else {
                            stream = null;
                        }
                        // live.start needs v, id, op and quality, which is 4, plus 1 each for the
                        // optional audio and stream. With both present the message must have 6
                        // keys.
                        int expectedLength = (message.has("audio") ? 1 : 0) + 4 + (message.has("stream") ? 1 : 0);
                        if (message.length() == expectedLength
                                && (!message.has("stream") || stream != null)
                                && (!message.has("audio") || audioValue instanceof Boolean)
                                && CollectionsKt.contains(SetsKt.setOf(new String[]{"low", "balanced", "high"}), quality)) {
                            Intrinsics.checkNotNull(quality);
                            // A missing audio field means no audio.
                            boolean withAudio = Intrinsics.areEqual(audioValue, Boolean.TRUE);
                            Ref.LongRef longRef = new Ref.LongRef();
                            Ref.ObjectRef objectRef = new Ref.ObjectRef();
                            // Any value still held here after the task runs is sent as the error.
                            // A false return from runIfAlive means the session ended, and nothing
                            // is sent.
                            objectRef.element = "unavailable";
                            if (!peerSession.callbacks.runIfAlive(peerSession.transport, new DiagnosticTask(peerSession, objectRef, longRef, stream, 2))) {
                                return;
                            }
                            Object error = objectRef.element;
                            if (error != null) {
                                peerSession.transport.sendError(requestId, (String) error);
                                return;
                            }
                            try {
                                WebRtcRuntime.workerPool.execute(new RecorderTask(peerSession, requestId, longRef, stream, quality, withAudio));
                                return;
                            } catch (RejectedExecutionException e) {
                            }
                            // The pool refused the work. The reservation is undone, but only if no
                            // newer generation has replaced it.
                            synchronized (peerSession.stateLock) {
                                if (peerSession.generation == longRef.element) {
                                    peerSession.ended = false;
                                    peerSession.callId = null;
                                }
                            }
                            peerSession.transport.sendError(requestId, "busy");
                            return;
                        }
                        peerSession.transport.sendError(requestId, "invalid-request");
                        return;
                    }
                    case "live.stop": {
                        UUID stream = null;
                        if (message.has("stream")) {
                            stream = InputPatterns.parseUuid(message.opt("stream"));
                        }
                        if (message.length() == (message.has("stream") ? 4 : 3)
                                && (!message.has("stream") || stream != null)) {
                            // stream is optional. The stop is issued before the 'stopping' reply
                            // is sent.
                            peerSession.stopStream(stream, true);
                            PhoneSession.sendStateReply$default(peerSession.transport, requestId, "stopping", null, null, null, null, null, 252);
                            return;
                        }
                        peerSession.transport.sendError(requestId, "invalid-request");
                        return;
                    }
                    case "live.quality": {
                        UUID stream = InputPatterns.parseUuid(message.opt("stream"));
                        Object qualityValue = message.opt("quality");
                        String quality = qualityValue instanceof String ? (String) qualityValue : null;
                        if (message.length() == 5 && stream != null
                                && CollectionsKt.contains(SetsKt.setOf(new String[]{"low", "balanced", "high"}), quality)) {
                            Intrinsics.checkNotNull(quality);
                            Ref.LongRef longRef = new Ref.LongRef();
                            String error = "unavailable";
                            SessionHandle sessionHandle;
                            // Checked under stateLock. The stream must be the current call, with a
                            // SessionHandle and not closing; otherwise the reply is 'unavailable'.
                            // A change already pending for this generation, or one inside the
                            // throttle window, gets 'busy'.
                            synchronized (peerSession.stateLock) {
                                AutoCloseable closeable = peerSession.closeable;
                                if (closeable instanceof SessionHandle) {
                                    sessionHandle = (SessionHandle) closeable;
                                } else {
                                    sessionHandle = null;
                                }
                                long nanoTime = System.nanoTime();
                                if (!peerSession.closing && Intrinsics.areEqual(peerSession.callId, stream) && sessionHandle != null) {
                                    Long startedAt = peerSession.startedAt;
                                    long generation = peerSession.generation;
                                    if (startedAt == null || startedAt.longValue() != generation) {
                                        Number lastSeen = peerSession.lastSeen;
                                        // Quality changes are throttled to one per 500 ms.
                                        if (lastSeen == null || nanoTime - lastSeen.longValue() >= 500000000L) {
                                            // Records the pending change and counts it in state.
                                            // This accounting has to be undone if the task never
                                            // runs.
                                            peerSession.startedAt = longRef.element = peerSession.generation;
                                            peerSession.lastSeen = nanoTime;
                                            peerSession.state++;
                                        } else {
                                            error = "busy";
                                            sessionHandle = null;
                                        }
                                    } else {
                                        error = "busy";
                                        sessionHandle = null;
                                    }
                                } else {
                                    sessionHandle = null;
                                }
                            }
                            if (sessionHandle == null) {
                                peerSession.transport.sendError(requestId, error);
                                return;
                            }
                            try {
                                WebRtcRuntime.workerPool.execute(new ThumbnailTask(peerSession, sessionHandle, quality, requestId, stream, longRef));
                                return;
                            } catch (RejectedExecutionException e) {
                            }
                            // Rollback: startedAt is cleared only if it still marks this attempt.
                            // The count is then decreased and threads waiting on stateLock are
                            // woken.
                            synchronized (peerSession.stateLock) {
                                Long startedAt = peerSession.startedAt;
                                long pendingGeneration = longRef.element;
                                if (startedAt != null && startedAt.longValue() == pendingGeneration) {
                                    peerSession.startedAt = null;
                                }
                                peerSession.state--;
                                peerSession.stateLock.notifyAll();
                            }
                            peerSession.transport.sendError(requestId, "busy");
                            return;
                        }
                        peerSession.transport.sendError(requestId, "invalid-request");
                        return;
                    }
                    default:
                        break;
                }
            }
            peerSession.transport.sendError(requestId, "invalid-request");
        } else {
            // Non-live requests also need a reserved slot. Without one, a busy reply is built here
            // directly, unless the session has already ended.
            PeerConnectionManager manager = phoneSession.owner;
            Ref.ObjectRef pendingRef = new Ref.ObjectRef();
            manager.runIfAlive(phoneSession, new BooleanProvider(pendingRef, phoneSession, 24));
            Long pendingId = (Long) pendingRef.element;
            if (pendingId == null) {
                if (manager.isConnectionAlive(phoneSession)) {
                    Object idValue = message.opt("id");
                    Object requestId = idValue instanceof String ? idValue : JSONObject.NULL;
                    String reply;
                    try {
                        reply = new JSONObject().put("v", 1).put("id", requestId).put("ok", false).put("error", "busy").toString();
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    Intrinsics.checkNotNullExpressionValue(reply, "toString(...)");
                    byte[] bytes = reply.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    phoneSession.send(bytes);
                }
            } else {
                try {
                    WebRtcRuntime.workerPool.execute(new BackgroundTask(phoneSession, message, pendingId, manager, 2));
                } catch (RejectedExecutionException e) {
                    // The pool refused the work. Busy is sent through the reserved slot, and the
                    // id is echoed only when it is a string.
                    long longValue = pendingId;
                    Object idValue = message.opt("id");
                    phoneSession.sendErrorTo(longValue, idValue instanceof String ? (String) idValue : null, "busy");
                }
            }
        }
    }

    @Override // org.webrtc.DataChannel.Observer
    public final void onStateChange() {
        // State changes are handed to the session as a kind-1 ChannelOpenTask, which calls
        // onChannelState.
        this.owner.onStateUpdate(new ChannelOpenTask(this.owner, this.channel, 1));
    }
}
