// Hands one turn-signal reading to the turn camera's indication hold on its scheduler, with the time it arrived.
package app.diagnostics;

import app.call.Supplier;
import app.camera.TurnCamera;
import app.vehicle.TurnSignal;
import kotlin.Unit;

public final class SignalTask implements Supplier {
    public final TurnCamera camera;
    public final TurnSignal signal;
    public final long time;

    public SignalTask(TurnCamera camera, TurnSignal signal, long time) {
        this.camera = camera;
        this.signal = signal;
        this.time = time;
    }

    @Override
    public final Object get() {
        camera.monitor.signal(signal, time);
        return Unit.INSTANCE;
    }
}
