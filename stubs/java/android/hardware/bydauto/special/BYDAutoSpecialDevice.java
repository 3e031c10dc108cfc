// Stands in for BYD's special device (in the car's firmware only), a device of the stand-in car (stubs.car.CarDevice):
// it takes the parked camera rail's vote.
package android.hardware.bydauto.special;

import android.content.Context;

import stubs.car.CarDevice;

public final class BYDAutoSpecialDevice extends CarDevice {
    private static final BYDAutoSpecialDevice INSTANCE = new BYDAutoSpecialDevice();

    private BYDAutoSpecialDevice() {
        super(2);
    }

    public static BYDAutoSpecialDevice getInstance(Context context) {
        return fitted(INSTANCE);
    }
}
