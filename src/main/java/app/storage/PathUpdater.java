/*
 * Callback that writes its argument into a ClipRecorder. Kind 0 stores a String as copyError, and
 * any other kind wraps a File, together with the recorder's clock reading, into a new
 * triggerState.
 */
package app.storage;

import java.io.File;

public final class PathUpdater implements q0.l_2 {

    public final int kind;
    public final ClipRecorder target;

    public PathUpdater(ClipRecorder target, int type) {
        this.kind = type;
        this.target = target;
    }

    @Override
    public final Object d(Object p) {
        switch (kind) {
            case 0:
                r0.h_2.e((String) p, "it");
                target.copyError = (String) p;
                break;

            default:
                r0.h_2.e((File) p, "it");
                // The clock is read at call time, so the target carries the moment the file was
                // handed over.
                target.triggerState = new StorageTarget((File) p, ((Number) target.clock.get()).longValue());
                break;
        }
        return d0.g_2.a;
    }
}
