/*
 * Marks the FrameBus dirty and notifies waiters on its lock for each new ImageReader image. Unlike
 * FrameListener, it does not check which reader called.
 */
package app.camera;

import android.media.ImageReader;

public final class ImageListener implements ImageReader.OnImageAvailableListener {
    public final FrameBus renderer;

    public ImageListener(FrameBus renderer) { this.renderer = renderer; }

    @Override
    public final void onImageAvailable(ImageReader r) {
        FrameBus rn = renderer;
        synchronized (rn.lock) {
            rn.dirty = true;
            rn.lock.notifyAll();
        }
    }
}
