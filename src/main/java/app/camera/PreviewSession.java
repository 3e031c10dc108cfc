package app.camera;

import app.call.Mapper;
import app.call.Supplier;
import app.call.TriFunction;
import app.device2.DaemonAction;
import app.vehicle.StrikeMapper;

/**
 * stopped is volatile, so a stop set on one thread is seen by threads checking it.
 */
public final class PreviewSession {
    public volatile boolean stopped;
    public final DaemonAction host;
    public final TriFunction logcatStreamer = LogcatStreamer.instance;
    public final Supplier panelProvider = SystemClock2.instance;
    public final Mapper delayFn = new StrikeMapper(15);

    public PreviewSession(DaemonAction action) {
        this.host = action;
    }
}
