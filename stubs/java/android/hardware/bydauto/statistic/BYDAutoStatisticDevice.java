// Stands in for BYD's statistic device (in the car's firmware only), a device of the stand-in car
// (stubs.car.CarDevice): it reads the traction battery's charge and range.
package android.hardware.bydauto.statistic;

import android.content.Context;

import stubs.car.CarDevice;

public final class BYDAutoStatisticDevice extends CarDevice {
    private static final BYDAutoStatisticDevice INSTANCE = new BYDAutoStatisticDevice();

    private BYDAutoStatisticDevice() {
        super(3);
    }

    public static BYDAutoStatisticDevice getInstance(Context context) {
        return fitted(INSTANCE);
    }

    public double getElecPercentageValue() {
        return value("soc");
    }

    public int getElecDrivingRangeValue() {
        return (int) value("range");
    }
}
