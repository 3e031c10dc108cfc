// State of the parked Wi-Fi keeper (LambdaAdapter kind 8): its clock (onStop), the car's park state (onStart), the
// phone's Wi-Fi state and enabler, the tick and report callbacks, and when it may next tick.
package app.device2;

import app.call.BooleanSetter;
import app.call.Mapper;
import app.call.Supplier;

public final class Poller {
    public final Supplier onStop;
    public final Supplier onStart;
    public final Supplier wifiState;
    public final Supplier enableWifi;
    public final Mapper onTick;
    public final BooleanSetter backoff;
    public long lastTick;
    public boolean paused;
    public boolean running;

    public Poller(Supplier onStop, Supplier onStart, Supplier wifiState, Supplier enableWifi, Mapper onTick, BooleanSetter backoff) {
        this.onStop = onStop;
        this.onStart = onStart;
        this.wifiState = wifiState;
        this.enableWifi = enableWifi;
        this.onTick = onTick;
        this.backoff = backoff;
    }
}
