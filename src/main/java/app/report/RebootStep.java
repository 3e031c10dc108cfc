/*
 * Runs one of two recovery steps against a MediaRequestHandler's shared fields. Step 0 sends a
 * reboot command through the settings object and asks the lock object to run step 1 in 30000 ms.
 * If the process is still alive then, step 1 logs that the screen did not restart, sends the
 * recorder start command and sets the entries flag back to false.
 */
package app.report;

import app.camera.MediaRequestHandler;
import app.device2.RecorderCommands;
import app.storage.PreferenceAction;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RebootStep implements app.call.Supplier {
    public final int step;
    public final MediaRequestHandler state;

    public RebootStep(MediaRequestHandler mediaRequestHandler, int i) {
        this.step = i;
        this.state = mediaRequestHandler;
    }

    // Step 0 asks for a reboot; step 1 starts the recorder again when the car did not restart.
    @Override
    public final Object get() {
        switch (this.step) {
            case 0:
                // The reboot command runs under timeout with KILL after 20 seconds. The follow-up
                // step holds the same handler, so it acts on the same settings, cache and flag
                // objects that this step used.
                MediaRequestHandler mediaRequestHandler = this.state;
                ((PreferenceAction) mediaRequestHandler.settings).d("timeout -s KILL 20 svc power reboot strike-camera-recovery");
                ((q0.p_2) mediaRequestHandler.lock).c(30000L, new RebootStep(mediaRequestHandler, 1));
                break;
            default:
                MediaRequestHandler mediaRequestHandler2 = this.state;
                ((q0.l_2) mediaRequestHandler2.cache).d("the car did not restart its screen; starting the recorder again");
                ((PreferenceAction) mediaRequestHandler2.settings).d(RecorderCommands.startCommand());
                ((AtomicBoolean) mediaRequestHandler2.entries).set(false);
                break;
        }
        return d0.g_2.a;
    }
}
