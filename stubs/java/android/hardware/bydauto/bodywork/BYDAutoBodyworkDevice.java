// Stands in for BYD's bodywork device (in the car's firmware only), a device of the stand-in car (stubs.car.CarDevice):
// it reads the power level, 1 to 3 for ACC off, on and ready.
package android.hardware.bydauto.bodywork;

import android.content.Context;

import stubs.car.CarDevice;

public final class BYDAutoBodyworkDevice extends CarDevice {
    private static final BYDAutoBodyworkDevice INSTANCE = new BYDAutoBodyworkDevice();

    private BYDAutoBodyworkDevice() {
        super(5);
    }

    public static BYDAutoBodyworkDevice getInstance(Context context) {
        return fitted(INSTANCE);
    }

    public int getPowerLevel() {
        return acc();
    }
}
