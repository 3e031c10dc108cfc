/*
 * Marks the FrameBus dirty and wakes threads waiting on its lock when a new frame arrives. It acts
 * only if the frame came from the SurfaceTexture the bus currently holds, so frames from a
 * replaced texture are ignored.
 */
package app.camera;

import android.graphics.SurfaceTexture;

public final class FrameListener implements SurfaceTexture.OnFrameAvailableListener {
    public final FrameBus renderer;

    public FrameListener(FrameBus renderer) { this.renderer = renderer; }

    @Override
    public final void onFrameAvailable(SurfaceTexture stream) {
        FrameBus r = renderer;
        synchronized (r.lock) {
            if (r.surfaceTexture == stream) {
                r.dirty = true;
                r.lock.notifyAll();
            }
        }
    }
}
