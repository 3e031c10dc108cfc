// Gives the head unit's light sensor for the deterrent screen, or null without a context or such a sensor.
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.call.Supplier;
import app.device2.AppContext;

public final class SensorSource implements Supplier {
    @Override
    public final Object get() {
        Context context = AppContext.current();
        Object service = context != null ? context.getSystemService("sensor") : null;
        return service instanceof SensorManager manager ? manager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
    }
}
