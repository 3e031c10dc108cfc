// Suppliers over a device and one flag, the kind choosing the body. 0 reads the MCU status from BYD's power
// device for the diagnostic report (context, platform, native transport). 1 takes a turn-window stream's
// ready callback (window, surface, ready) on the window's thread: a stream that can take no picture turns
// the turn camera off for the drive, unless the window has moved on to another surface.
package app.vehicle;

import android.content.Context;
import android.view.Surface;

import app.camera.TurnWindow;
import app.device.CameraVersion;

public final class DeviceTask implements q0.a_2 {
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final int kind;

    public DeviceTask(Object first, Object second, boolean flag, int kind) {
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        try {
            switch (this.kind) {
                case 0: {
                    Context context = (Context) this.first;
                    CameraVersion platform = (CameraVersion) this.second;
                    // A DiLink 5 without native transport has no working BYD devices to ask.
                    if (DeviceProbe.isLegacyDilink5(platform, this.flag)) {
                        return "not asked, BYD's devices do not reach the car here";
                    }
                    Class cls = PermissionCheck.INSTANCE.loadClass(context, "android.hardware.bydauto.power.BYDAutoPowerDevice");
                    if (cls == null) {
                        return "no power device";
                    }
                    // Failures are thrown on, so the timed runner names them.
                    Object device = PermissionCheck.grant(cls, new PermissiveContext(context), true);
                    if (device == null) {
                        return "the power device did not start";
                    }
                    return "raw " + cls.getMethod("getMcuStatus").invoke(device);
                }
                case 1: {
                    TurnWindow window = (TurnWindow) this.first;
                    Surface surface = (Surface) this.second;
                    // An identity check: a callback for a surface the window has replaced is dropped.
                    if (!this.flag && window.surface == surface) {
                        window.reportFailure("the turn window's layer could not show the picture");
                    }
                    return d0.g_2.a;
                }
                default:
                    throw new IllegalArgumentException("DeviceTask kind " + this.kind);
            }
        } catch (Throwable thrown) {
            throw DeviceTask.<RuntimeException>sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
