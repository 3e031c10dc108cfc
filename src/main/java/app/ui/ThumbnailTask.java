// Work handed to a pool, one body per constructor (a merged class). Kind 0 is one request of the home screen to
// the app's local server, run on the home screen's action thread; the reply goes to the callback on the main
// thread unless the home screen has gone. Kind 1 is the phone link's live.quality change.
package app.ui;

import java.util.UUID;

import app.bridge.RecorderOffException;
import app.bridge.SessionHandle;
import app.report.Durations;
import app.strike2.PeerSession;
import app.strike2.PhoneSession;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ThumbnailTask implements Runnable {
    public final int kind;
    public final String method;
    public final String path;
    public final String cookie;
    public final String body;
    public final HomeScreen home;
    public final Function1 callback;
    public final PeerSession session;
    public final SessionHandle handle;
    public final String quality;
    public final String requestId;
    public final UUID stream;
    public final Ref.LongRef generation;

    public ThumbnailTask(String method, String path, String cookie, String body, HomeScreen home, Function1 callback) {
        this.method = method;
        this.path = path;
        this.cookie = cookie;
        this.body = body;
        this.home = home;
        this.callback = callback;
        this.kind = 0;
        this.session = null;
        this.handle = null;
        this.quality = null;
        this.requestId = null;
        this.stream = null;
        this.generation = null;
    }

    public ThumbnailTask(PeerSession session, SessionHandle handle, String quality, String requestId, UUID stream, Ref.LongRef generation) {
        this.session = session;
        this.handle = handle;
        this.quality = quality;
        this.requestId = requestId;
        this.stream = stream;
        this.generation = generation;
        this.kind = 1;
        this.method = null;
        this.path = null;
        this.cookie = null;
        this.body = null;
        this.home = null;
        this.callback = null;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            changeQuality();
            return;
        }
        TurnController reply = Durations.request(56, method, path, cookie, body);
        home.mainHandler.post(() -> {
            if (!home.destroyed) {
                callback.invoke(reply);
            }
        });
    }

    /**
     * The stream's quality is switched and the phone told the new bitrate; the pending-change mark
     * and the task count are given back whatever happens.
     */
    private void changeQuality() {
        PeerSession peer = this.session;
        try {
            Integer bitrate = this.handle.startByName(this.quality);
            boolean current;
            synchronized (peer.stateLock) {
                current = !peer.closing && this.stream.equals(peer.callId) && peer.closeable == this.handle;
            }
            if (bitrate != null && current) {
                PhoneSession.sendStateReply$default(peer.transport, this.requestId, "active", this.stream.toString(), null, this.quality, bitrate, null, 156);
            } else {
                peer.transport.sendError(this.requestId, bitrate == null ? "invalid-request" : "unavailable");
            }
        } catch (RecorderOffException e) {
            peer.transport.sendError(this.requestId, "recorder-off");
        } catch (Exception e) {
            peer.transport.sendError(this.requestId, "unavailable");
        } finally {
            synchronized (peer.stateLock) {
                Long pending = peer.startedAt;
                if (pending != null && pending.longValue() == this.generation.element) {
                    peer.startedAt = null;
                }
                peer.state--;
                peer.stateLock.notifyAll();
            }
        }
    }
}
