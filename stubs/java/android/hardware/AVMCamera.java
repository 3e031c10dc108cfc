// Stands in for the car's AVM camera class (android.hardware.AVMCamera, in the car's firmware only), which the daemon
// reaches by reflection: the camera is the car's camera stand-in (stubs.camera.CarCameras), and its preview goes into
// a surface or, on the panorama (APA) path, a texture.
package android.hardware;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import stubs.camera.CarCameras;

public class AVMCamera {
    /** The camera HAL's events (see app.camera.CameraEvents). */
    public interface EventCallback {
        void onEvent(AVMCamera camera, int event, int arg1, int arg2);
    }

    /** A picture's arrival: its data, size and format. */
    public interface PreviewCallback {
        void onPreview(byte[] data, AVMCamera camera, int width, int height, int format, int size);
    }

    private final int id;
    private boolean opened;
    private Surface surface;
    private SurfaceTexture texture;
    private PreviewCallback previewCallback;
    private CarCameras.Preview preview;

    public AVMCamera(int id) {
        this.id = id;
    }

    public synchronized boolean open() {
        opened = CarCameras.opens();
        return opened;
    }

    public synchronized boolean addPreviewSurface(Surface surface, int flags) {
        this.surface = surface;
        return opened;
    }

    public synchronized boolean addTexture(SurfaceTexture texture, int flags) {
        this.texture = texture;
        return opened;
    }

    public synchronized boolean setTexture(SurfaceTexture texture, int flags) {
        return opened && texture == this.texture;
    }

    public synchronized boolean rmTexture(SurfaceTexture texture, int flags) {
        stopPreview();
        this.texture = null;
        return true;
    }

    public synchronized boolean startPreview() {
        if (!opened || surface == null && texture == null) {
            return false;
        }
        if (preview == null) {
            preview = texture != null ? CarCameras.preview(texture) : CarCameras.preview(surface);
        }
        return true;
    }

    public synchronized boolean stopPreview() {
        if (preview != null) {
            preview.finish();
            preview = null;
        }
        return true;
    }

    public synchronized boolean isPreview() {
        return preview != null;
    }

    public synchronized void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    public boolean enablePreviewCallback(int flags) {
        PreviewCallback callback = previewCallback;
        if (opened && callback != null) {
            callback.onPreview(new byte[0], this, 1280, 720, 17, 1);
        }
        return opened;
    }

    public boolean disablePreviewCallback(int flags) {
        return true;
    }

    public void setEventCallback(EventCallback callback) {
    }

    public synchronized boolean close() {
        stopPreview();
        opened = false;
        surface = null;
        return true;
    }
}
