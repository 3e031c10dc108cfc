// Work handed to a pool, one body per constructor (a merged class). Kind 0 is one request of the home screen to
// the app's local server, run on the home screen's action thread; the reply goes to the callback on the main
// thread unless the home screen has gone. Kind 1 is the phone link's live.quality change. Kind 2 makes an event's
// picture for the surveillance picture cache.
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import app.bridge.RecorderOffException;
import app.bridge.SessionHandle;
import app.camera.FloatPoint;
import app.device.AppLog;
import app.device2.SurveillanceServer;
import app.report.Durations;
import app.storage.CacheEntry;
import app.storage.CacheSnapshot;
import app.storage.CacheState;
import app.storage.ClipHolder;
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
    public final SurveillanceServer cache;
    public final File video;
    public final File thumbnail;
    public final FloatPoint offset;
    public final String id;
    public final CacheEntry record;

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
        this.cache = null;
        this.video = null;
        this.thumbnail = null;
        this.offset = null;
        this.id = null;
        this.record = null;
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
        this.cache = null;
        this.video = null;
        this.thumbnail = null;
        this.offset = null;
        this.id = null;
        this.record = null;
    }

    public ThumbnailTask(SurveillanceServer cache, File video, File thumbnail, FloatPoint offset, String id, CacheEntry record) {
        this.cache = cache;
        this.video = video;
        this.thumbnail = thumbnail;
        this.offset = offset;
        this.id = id;
        this.record = record;
        this.kind = 2;
        this.method = null;
        this.path = null;
        this.cookie = null;
        this.body = null;
        this.home = null;
        this.callback = null;
        this.session = null;
        this.handle = null;
        this.quality = null;
        this.requestId = null;
        this.stream = null;
        this.generation = null;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            changeQuality();
            return;
        }
        if (this.kind == 2) {
            makePicture();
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

    /**
     * The picture is taken from the saved copy when its key still matches, else made from the event's
     * picture (or a frame of its video), cut to the camera's quarter of the mosaic when an offset is given,
     * and saved. Without one the entry reads PENDING, so it is asked for again later.
     */
    private void makePicture() {
        SurveillanceServer cache = this.cache;
        CacheSnapshot picture = cache.loadCachedImage(this.id, this.record.key);
        if (picture == null) {
            byte[] jpeg = null;
            try {
                jpeg = render(this.video, this.thumbnail, this.offset);
            } catch (RuntimeException e) {
                AppLog.warn("Events", "could not make the picture of " + this.id + ": " + e.getMessage(), null);
            }
            if (jpeg != null) {
                picture = new CacheSnapshot(jpeg, durationMs(this.video), null);
                cache.storeCached(this.id, this.record.key, picture);
            }
        }
        synchronized (cache.quaternary) {
            this.record.result = picture != null ? new ClipHolder(picture) : CacheState.PENDING;
            this.record.startedAt = ((Number) ((q0.a_2) cache.secondary).a()).longValue();
        }
    }

    // The video's length (ms) as its container tells it, which the picture's answer carries; 0 when it can't be read.
    private static long durationMs(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0L;
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] render(File video, File thumbnail, FloatPoint offset) {
        Bitmap source = thumbnail != null && thumbnail.isFile() ? BitmapFactory.decodeFile(thumbnail.getPath()) : null;
        if (source == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(video.getPath());
                source = retriever.getFrameAtTime(0L);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (source == null) return null;
        Bitmap picture = source;
        if (offset != null) {
            int width = source.getWidth() / 2;
            int height = source.getHeight() / 2;
            picture = Bitmap.createBitmap(source, (int) (offset.x * source.getWidth()), (int) (offset.y * source.getHeight()), width, height);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
