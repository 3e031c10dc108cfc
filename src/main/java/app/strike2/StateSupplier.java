/*
 * Supplies a snapshot of CameraOpener state, chosen by kind: kind 0 returns the ready flag as a
 * Boolean. Any other kind builds a RecordingSettings from stored settings plus the current active
 * flag.
 */
package app.strike2;

import app.call.Supplier;
import app.dispatch.RouteDispatcher;
import app.device.SettingsStore;
import app.report.ScoreCalculator;

public final class StateSupplier implements Supplier {
    public final int kind;
    public final CameraOpener owner;

    public StateSupplier(CameraOpener cameraOpener, int kind) {
        this.kind = kind;
        this.owner = cameraOpener;
    }

    @Override // app.call.Supplier
    public final Object get() {
        boolean ready;
        if (this.kind != 0) {
            CameraOpener cameraOpener = this.owner;
            // Reference to SettingsStore.getString, used by ScoreCalculator.cachedString to look
            // up each recording setting.
            RouteDispatcher routeDispatcher = new RouteDispatcher(2, SettingsStore.INSTANCE, SettingsStore.class, "getString", "getString(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", 0, 0, 23);
            String turnSignal = SettingsStore.getString("camera.turnSignal", "off");
            // Any stored value other than exactly "centre", such as "left" or "Centre", becomes
            // "off".
            String turnSignalMode = turnSignal.equals("centre") ? "centre" : "off";
            boolean active;
            // Owner fields are read under its lock so the snapshot sees a consistent value written
            // by other threads.
            synchronized (cameraOpener.lock) {
                active = cameraOpener.state.active;
            }
            return new RecordingSettings(ScoreCalculator.cachedString(routeDispatcher, "recording.mode"), ScoreCalculator.cachedString(routeDispatcher, "recording.resolution"), ScoreCalculator.cachedString(routeDispatcher, "recording.frameRateFps"), ScoreCalculator.cachedString(routeDispatcher, "recording.lens"), ScoreCalculator.cachedString(routeDispatcher, "recording.codec"), ScoreCalculator.cachedString(routeDispatcher, "recording.quality"), SettingsStore.getBoolean("recording.audio", false), turnSignalMode, active);
        }
        CameraOpener cameraOpener2 = this.owner;
        synchronized (cameraOpener2.lock) {
            ready = cameraOpener2.ready;
        }
        return Boolean.valueOf(ready);
    }
}
