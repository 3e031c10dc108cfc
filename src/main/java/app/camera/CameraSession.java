/*
 * Holds mutable state for one camera session: the device, scheduler and logger it works with, four
 * sent flags, a last update time, and the selected camera and port.
 */
package app.camera;

import app.device.StateSupplier;
import app.device2.DaemonAction;
import app.vehicle.StrikeMapper;

public final class CameraSession {
    public volatile Object cachedResult;
    public boolean sentFirst;
    public boolean sentSecond;
    public boolean sentThird;
    public boolean sentFourth;
    public long lastUpdateTime;
    public final DaemonAction source;
    public final StrikeMapper scheduler;
    public final StateSupplier logger;
    public int selectedCameraId;
    public int selectedPort;

    public CameraSession(DaemonAction device, StrikeMapper scheduler, StateSupplier logger) {
        this.source = device;
        this.scheduler = scheduler;
        this.logger = logger;
        this.cachedResult = e0.x_2.b;
        // -1 marks that no camera id or port has been selected yet.
        this.selectedCameraId = -1;
        this.selectedPort = -1;
    }
}
