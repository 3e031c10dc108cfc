// Gives the daemon's one QuietMarker, made on first use with a token of its own for this run.
package app.device2;

import java.io.File;
import java.util.UUID;

public final class QuietProvider implements q0.a_2 {
    public static final QuietProvider instance = new QuietProvider();
    private QuietMarker marker;

    @Override
    public final synchronized Object a() {
        if (this.marker == null) {
            this.marker = new QuietMarker(new File(Paths.stateDir, "screen-quiet"), UUID.randomUUID().toString());
        }
        return this.marker;
    }
}
