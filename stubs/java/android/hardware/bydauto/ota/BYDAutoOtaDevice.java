// Stands in for BYD's OTA device (in the car's firmware only), a device of the stand-in car (stubs.car.CarDevice):
// it reads the door locks (1 open, 2 locked) and the 12 V battery.
package android.hardware.bydauto.ota;

import android.content.Context;

import stubs.car.CarDevice;

public final class BYDAutoOtaDevice extends CarDevice {
    private static final BYDAutoOtaDevice INSTANCE = new BYDAutoOtaDevice();

    private BYDAutoOtaDevice() {
        super(6);
    }

    public static BYDAutoOtaDevice getInstance(Context context) {
        return fitted(INSTANCE);
    }

    public int getLFDoorLockState() {
        return locks();
    }

    public double getBatteryPowerVoltage() {
        return value("volts");
    }
}
