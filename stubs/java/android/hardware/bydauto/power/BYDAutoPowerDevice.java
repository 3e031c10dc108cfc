// Stands in for BYD's power device (in the car's firmware only), a device of the stand-in car (stubs.car.CarDevice):
// it takes the parked rails' MCU wake and sentry mode and the sentry heartbeat.
package android.hardware.bydauto.power;

import android.content.Context;

import stubs.car.CarDevice;

public final class BYDAutoPowerDevice extends CarDevice {
    private static final BYDAutoPowerDevice INSTANCE = new BYDAutoPowerDevice();

    private BYDAutoPowerDevice() {
        super(1);
    }

    public static BYDAutoPowerDevice getInstance(Context context) {
        return fitted(INSTANCE);
    }
}
