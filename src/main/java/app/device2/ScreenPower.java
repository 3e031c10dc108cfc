// Whether Android reports the screen on (PowerManager.isInteractive); false without a context.
package app.device2;

import android.content.Context;
import android.os.PowerManager;

public final class ScreenPower {
    public static final ScreenPower INSTANCE = new ScreenPower();

    private ScreenPower() {
    }

    public static final boolean readPowerState() {
        Context context = AppContext.current();
        Object service = context != null ? context.getSystemService("power") : null;
        return service instanceof PowerManager power && power.isInteractive();
    }
}
