package app.report;

import app.vehicle.TaskRouter;

public abstract class ReopenLimits {
    /**
     * Two separate stores, each built once when the class loads.
     */
    public static final ClipStore2 shortLimit = new ClipStore2(new TaskRouter(23));
    public static final ClipStore2 longLimit = new ClipStore2(new TaskRouter(24));
}
