// Checks the API's clip-delete routes hand to StrikeUtilsKt.deleteClip, the kind choosing the body: true
// while the listing the delete works against is not loaded yet. 21 asks a recording snapshot, 22 an
// event-store snapshot.
package app.vehicle;

import app.call.Supplier;
import app.camera.MediaRequestHandler;
import app.ui.ClipStreamer;

public final class DeferredCall implements Supplier {
    public final int kind;
    public final Object target;

    public DeferredCall(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 21:
                return Boolean.valueOf(((MediaRequestHandler) this.target).resolveSources() == null);
            case 22:
                return Boolean.valueOf(((ClipStreamer) this.target).buildSurveillanceState() == null);
            default:
                throw new IllegalStateException("No check for kind " + this.kind);
        }
    }
}
