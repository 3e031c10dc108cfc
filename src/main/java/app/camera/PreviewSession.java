package app.camera;

import app.call.Mapper;
import app.call.Supplier;
import app.call.TriFunction;
import app.device2.DaemonAction;
import app.vehicle.RecorderAction;
import app.vehicle.StrikeMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    /**
     * Hands the car's camera power notices (AIS_PM in the log) to the host until stopped, from now on; a follow that
     * ends is started again after five seconds.
     */
    public final void follow() {
        SimpleDateFormat logTime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        while (!stopped) {
            String since = logTime.format(new Date(((Number) panelProvider.get()).longValue()));
            logcatStreamer.apply(since, (Supplier) () -> !stopped, new RecorderAction(5, this));
            if (!stopped) {
                delayFn.apply2(5000L);
            }
        }
    }
}
