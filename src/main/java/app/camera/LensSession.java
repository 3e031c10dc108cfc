/*
 * Mutable per-session state for a lens view: side, correction, active flag and last update time
 * are volatile for reads across threads, and a new session starts on the front side with
 * correction NONE.
 */
package app.camera;

import app.device2.RelayServer;
import app.storage.VideoEncoder;

public final class LensSession {

    public volatile CameraSide side;

    public volatile FilterStrength correction;

    public volatile boolean active;

    public volatile long lastUpdate;

    public final RelayServer store;

    public Integer lastSpeed;

    public VideoEncoder renderer;

    public FrameBus tracker;

    public boolean paused;

    public int frameIndex;

    public LensSession(RelayServer referenceServer) {
        this.store = referenceServer;
        this.side = CameraSide.FRONT;
        this.correction = FilterStrength.NONE;
    }

}
