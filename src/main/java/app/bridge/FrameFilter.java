/*
 * Wraps the manager's isKeyFrame test as a one-argument function; the live session uses mode 0
 * inside a predicate to purge matching queued frames.
 */
package app.bridge;

import app.call.Function1;
import app.functions.Intrinsics;

public final class FrameFilter implements Function1 {
    public final int mode;
    public final LiveStreamManager context;

    public FrameFilter(LiveStreamManager context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 0 takes the frame directly; any other mode reads it from field b of a d0.b_2.
        switch (this.mode) {
            case 0:
                ByteChunk2 frame = (ByteChunk2) obj;
                Intrinsics.b(frame);
                return LiveStreamManager.isKeyFrame(this.context, frame);
            case 1:
                return LiveStreamManager.isKeyFrame(this.context, (ByteChunk2) ((d0.b_2) obj).b);
            default:
                return LiveStreamManager.isKeyFrame(this.context, (ByteChunk2) ((d0.b_2) obj).b);
        }
    }
}
