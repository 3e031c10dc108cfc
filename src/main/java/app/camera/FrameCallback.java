/*
 * Callback bound to a TurnWindow and a Surface that hands work to the window's action. Kind 0
 * takes a Boolean and schedules a DeviceTask for it; any other kind takes a tile list and
 * schedules a DeferredAction.
 */
package app.camera;

import android.view.Surface;

import app.vehicle.DeviceTask;

import java.util.List;

public final class FrameCallback implements q0.l_2 {
    public final int kind;
    public final TurnWindow owner;
    public final Surface surface;

    public FrameCallback(TurnWindow owner, Surface surface, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.surface = surface;
    }

    @Override
    public final Object d(Object obj) {
        kotlin.Unit unit = d0.g_2.a;
        switch (this.kind) {
            case 0:
                boolean value = ((Boolean) obj).booleanValue();
                TurnWindow turnWindow = this.owner;
                turnWindow.action.c(0L, new DeviceTask(turnWindow, this.surface, value, 1));
                break;
            default:
                List tiles = (List) obj;
                r0.h_2.e(tiles, "tiles");
                TurnWindow turnWindow2 = this.owner;
                // The time is read from the window's recorder when the tiles arrive, not when the
                // deferred action runs.
                long time = ((Number) turnWindow2.recorder.a()).longValue();
                turnWindow2.action.c(0L, new DeferredAction(turnWindow2, this.surface, tiles, time));
                break;
        }
        return unit;
    }
}
