package app.camera;

import app.call.Supplier;
import app.vehicle.DaemonCallback;
import kotlin.Unit;

/**
 * Kind 0 attaches the texture and may install the preview callback; kind 1 runs from the first
 * preview frame. The two constructors differ only in argument order.
 */
public final class PreviewAttachTask implements Supplier {
    public final int kind;
    public final PanoramicCamera owner;
    public final Object camera;
    public final Object callback;
    public final boolean enabled;

    public PreviewAttachTask(PanoramicCamera owner, Object camera, Object callback, boolean enabled) {
        this.kind = 1;
        this.owner = owner;
        this.camera = camera;
        this.callback = callback;
        this.enabled = enabled;
    }

    @Override // app.call.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0: {
                DaemonCallback previewCallback = (DaemonCallback) this.callback;
                // The task may run later, so re-check under the lock that the camera is current
                // and not stopping.
                synchronized (this.owner.lock) {
                    if (this.owner.cameraObject == this.camera && !this.owner.stopping) {
                        try {
                            this.owner.attachTexture(this.camera);
                            if (this.enabled) {
                                this.owner.installPreviewCallback(this.camera, previewCallback, false, false);
                            }
                        } catch (Exception e) {
                            // A failure is reported through fail and not rethrown.
                            this.owner.fail("The panoramic camera texture could not attach");
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                synchronized (this.owner.lock) {
                    // Also requires that the proxy which delivered the frame is still installed.
                    if (this.owner.cameraObject == this.camera && !this.owner.stopping && this.owner.previewCallbackProxy == this.callback) {
                        try {
                            if (this.enabled) {
                                // The texture is attached only when enabled, but the preview
                                // callback is always stopped.
                                this.owner.attachTexture(this.camera);
                            }
                            this.owner.stopPreviewCallback(this.camera);
                        } catch (Exception e2) {
                            this.owner.fail("The panoramic camera texture could not attach");
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }

    public PreviewAttachTask(PanoramicCamera owner, Object camera, boolean enabled, DaemonCallback callback) {
        this.kind = 0;
        this.owner = owner;
        this.camera = camera;
        this.enabled = enabled;
        this.callback = callback;
    }
}
