/*
 * Function object that reports whether the screen is interactive through
 * PowerManager.isInteractive, as a Boolean that may be null.
 */
package app.device2;

import android.content.Context;
import android.os.PowerManager;

import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ScreenInteractiveFunction extends FunctionReferenceImpl implements Function0 {
    public static final ScreenInteractiveFunction INSTANCE = new ScreenInteractiveFunction(0, WirelessAdb.class, "screenInteractive", "screenInteractive()Ljava/lang/Boolean;", 1);

    @Override
    public final Object invoke() {
        Object systemService;
        PowerManager powerManager;
        try {
            Context context = AppContext.current();
            if (context == null) {
                systemService = null;
            } else {
                systemService = context.getSystemService("power");
            }
            if (systemService instanceof PowerManager) {
                powerManager = (PowerManager) systemService;
            } else {
                powerManager = null;
            }
            if (powerManager == null) {
                return null;
            }
            return Boolean.valueOf(powerManager.isInteractive());
        } catch (RuntimeException unused) {
            return null;
        }
    }

    public ScreenInteractiveFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
