package app.camera;

import app.call.Supplier;

/**
 * Calls stopPreview for kind 0 and close for any other kind on the camera through
 * PanoramicCamera.invokeMethod.
 */
public final class PreviewCloser implements Supplier {
    public final Object camera;
    public final int kind;

    public PreviewCloser(PanoramicCamera owner, Object camera, int kind) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override // app.call.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                return PanoramicCamera.invokeMethod(this.camera, "stopPreview", null);
            default:
                return PanoramicCamera.invokeMethod(this.camera, "close", null);
        }
    }
}
