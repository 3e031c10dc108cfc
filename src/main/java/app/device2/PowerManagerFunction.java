/*
 * Function object that returns the system power service for the current app context, or null.
 */
package app.device2;

import android.content.Context;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class PowerManagerFunction extends FunctionReferenceImpl implements Function0 {
    public static final PowerManagerFunction INSTANCE = new PowerManagerFunction(0, PowerKeyNames.class, "panelPowerManager", "panelPowerManager()Ljava/lang/Object;", 1);

    @Override
    public final Object invoke() {
        // The result is null when AppContext has no context or when getSystemService throws a
        // RuntimeException; the service comes back as an uncast Object.
        Object systemService;
        Set keys = PowerKeyNames.powerKeyNames;
        Context context = AppContext.current();
        if (context == null) {
            systemService = null;
        } else {
            try {
                systemService = context.getSystemService("power");
            } catch (RuntimeException unused) {
                return null;
            }
        }
        return systemService;
    }

    public PowerManagerFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
