/*
 * Dispatches on branch, but both cases run the same code: a Boolean argument leads to failed being
 * set on an encoder that is still running.
 */
package app.camera;

import app.storage.VideoEncoder;

/** Marks the encoder as failed when the callback fires while it is running. */
public final class ToggleCallback implements q0.l_2 {

    public final int branch;

    public final VideoEncoder owner;

    public ToggleCallback(VideoEncoder owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object d(Object state) {
        switch (branch) {
            case 0:
                VideoEncoder encoder = owner;
                ((Boolean) state).getClass();
                // The cast above throws for a null or non-Boolean argument before the encoder is
                // touched; the Boolean's value itself is never read.
                if (encoder.running) {
                    encoder.failed = true;
                }
                return d0.g_2.a;
            default:
                VideoEncoder encoder2 = owner;
                ((Boolean) state).getClass();
                if (encoder2.running) {
                    encoder2.failed = true;
                }
                return d0.g_2.a;
        }
    }
}
