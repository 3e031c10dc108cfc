// Stands in for BYD's gearbox device (in the car's firmware only), a device of the stand-in car (stubs.car.CarDevice):
// it reads the gear, 1 to 6 for P, R, N, D, M, S.
package android.hardware.bydauto.gearbox;

import android.content.Context;

import stubs.car.CarDevice;

public final class BYDAutoGearboxDevice extends CarDevice {
    private static final BYDAutoGearboxDevice INSTANCE = new BYDAutoGearboxDevice();

    private BYDAutoGearboxDevice() {
        super(4);
    }

    public static BYDAutoGearboxDevice getInstance(Context context) {
        return fitted(INSTANCE);
    }

    public int getGearboxAutoModeType() {
        return gear();
    }
}
