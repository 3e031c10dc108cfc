// Starts feeding the recorder's encoder from the camera: registers the recorder's stream with the
// frame bus. Kinds 0 and 1 are the same step taken from the two places that build a surface
// pipeline.
package app.storage;

import app.call.Supplier;
import app.camera.CameraStream;
import app.camera.FrameBus;

public final class FrameCallback implements Supplier {
    public final int kind;
    public final FrameBus bus;
    public final CameraStream stream;

    public FrameCallback(FrameBus bus, CameraStream stream, int kind) {
        this.kind = kind;
        this.bus = bus;
        this.stream = stream;
    }

    @Override
    public final Object get() {
        this.bus.addConsumer(this.stream);
        return kotlin.Unit.INSTANCE;
    }
}
