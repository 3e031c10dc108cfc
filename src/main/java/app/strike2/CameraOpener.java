// What StateSupplier reads of the camera's opener: whether the camera is open and ready, and the live view session
// whose active flag says a phone is watching remotely. Both are read and written under lock.
package app.strike2;

import app.camera.LensSession;

public final class CameraOpener {
    public final Object lock = new Object();
    public final LensSession state;
    public boolean ready;

    public CameraOpener(LensSession state) {
        this.state = state;
    }
}
