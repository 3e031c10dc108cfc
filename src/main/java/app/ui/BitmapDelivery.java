// Hands a loaded event picture to the home screen on the main thread. A stale load (another picture was asked for
// since) is dropped; a picture fetched from the server is kept on disk when there is no PIN.
package app.ui;

import android.graphics.Bitmap;

import app.camera.MediaRequestHandler;
import app.functions.BooleanRef;
import app.functions.ObjectRef;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

public final class BitmapDelivery implements Runnable {
    public final int session;
    public final HomeScreen owner;
    public final Bitmap bitmap;
    public final ObjectRef bytes;
    public final String cookie;
    public final BooleanRef fromDisk;
    public final LatestClip request;

    public BitmapDelivery(int session, HomeScreen owner, Bitmap bitmap, ObjectRef bytes, String cookie, BooleanRef fromDisk, LatestClip request) {
        this.session = session;
        this.owner = owner;
        this.bitmap = bitmap;
        this.bytes = bytes;
        this.cookie = cookie;
        this.fromDisk = fromDisk;
        this.request = request;
    }

    @Override
    public final void run() {
        HomeScreen home = owner;
        if (home.destroyed || session != home.pictureGeneration || !request.identity.equals(home.currentClipKey)) {
            return;
        }
        PageViews view = home.homeView;
        if (bitmap == null) {
            home.previewUnavailable = true;
            if (view != null) {
                view.showPreviewUnavailable();
            }
            return;
        }
        home.currentPreview = bitmap;
        if (view != null) {
            view.showPreview(bitmap);
        }
        byte[] data = (byte[]) bytes.element;
        if (!fromDisk.element && data != null && Boolean.FALSE.equals(home.pinSet)) {
            MediaRequestHandler cache = home.media;
            String identity = request.identity;
            ((ExecutorService) cache.lock).execute(() -> {
                cache.saveFile("latest.img", data);
                cache.saveFile("latest.id", identity.getBytes(StandardCharsets.UTF_8));
            });
        }
    }
}
