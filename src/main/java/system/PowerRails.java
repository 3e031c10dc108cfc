// The car's parked rails: BYD's power device and special device, opened by reflection, take the parked rail writes
// (WirelessAdb.buildFeatureList) on or off. guard is the shared parked-rails lock; the rails are written off only
// when nobody holds a slot of it.
package system;

import android.content.Context;

import app.device.DeviceProfiles;
import app.device2.Notifications;
import app.device2.ParkedRailWrite;
import app.device2.ReportBody;
import app.device2.FileLockHolder;
import app.device2.WirelessAdb;
import app.events.SurveillanceSettings;
import app.vehicle.DeviceProbe;
import app.vehicle.DispatchTask;
import app.vehicle.PermissionCheck;
import app.vehicle.PermissiveContext;

import java.lang.reflect.Method;
import java.util.List;

public final class PowerRails {
    public static final PowerRails INSTANCE = new PowerRails();
    public static final FileLockHolder guard = ReportBody.lock;

    public static volatile boolean railsHeld;
    // Each set once a device was looked for and not found, so the warning shows once per loss.
    public static volatile boolean powerDeviceMissing;
    public static volatile boolean cameraDeviceMissing;

    private PowerRails() {
    }

    /** BYD's devices reach the car everywhere but on a DiLink 5 without native transport. */
    public static boolean isSupported() {
        return !DeviceProbe.isLegacyDilink5(DeviceProfiles.currentProfile(), PermissionCheck.hasNativeTransport());
    }

    public static Object openDevice(Context context, String className) {
        Class cls = PermissionCheck.INSTANCE.loadClass(context, className);
        return cls == null ? null : PermissionCheck.grant(cls, new PermissiveContext(context), false);
    }

    public static Object powerDevice() {
        return new DispatchTask(0, INSTANCE, PowerRails.class, "powerDevice", "powerDevice()Ljava/lang/Object;", 0, 0, 18).a();
    }

    public static Object specialDevice() {
        return new DispatchTask(0, INSTANCE, PowerRails.class, "specialDevice", "specialDevice()Ljava/lang/Object;", 0, 0, 19).a();
    }

    /** Writes every parked rail on (1) or off (0); railsHeld stays true only when all writes landed on. */
    public static synchronized void applyRails(boolean on) {
        List<ParkedRailWrite> writes = WirelessAdb.buildFeatureList(DeviceProfiles.currentProfile(),
                PermissionCheck.hasNativeTransport(), true, !SurveillanceSettings.isMirrorsFolded());
        boolean landed = true;
        if (!writes.isEmpty()) {
            ReportBody.mediaHandler.ensureInitialized();
        }
        for (ParkedRailWrite write : writes) {
            Object device = write.power ? ReportBody.mediaHandler.cache : ReportBody.mediaHandler.lock;
            if (!setFeature(device, write.id, on ? 1 : 0)) {
                landed = false;
                Notifications.logLine("warn", "Rails", "parked rail " + write.id + " was not written " + (on ? "on" : "off"));
            }
        }
        railsHeld = on && landed;
        ReportBody.rails = railsHeld;
    }

    /** The sentry heartbeat's writes (KeepAwakeController's bus and sender): an int or bytes, on the power device. */
    public static boolean write(int id, Object value) {
        ReportBody.mediaHandler.ensureInitialized();
        return setFeature(ReportBody.mediaHandler.cache, id, value);
    }

    /** The heartbeat's reads (its reader): the power device's int get(deviceType, featureId), null when unanswered. */
    public static Integer read(int id) {
        ReportBody.mediaHandler.ensureInitialized();
        Object device = ReportBody.mediaHandler.cache;
        try {
            if (device != null) {
                Object type = device.getClass().getMethod("getType").invoke(device);
                return (Integer) device.getClass().getMethod("get", int.class, int.class).invoke(device, type, id);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Notifications.logLine("warn", "Rails", "BYD device read failed: " + e);
        }
        return null;
    }

    // BYD's devices take int set(deviceType, featureId, value), value an int or bytes; a negative answer is a refusal.
    private static boolean setFeature(Object device, int id, Object value) {
        if (device == null) {
            return false;
        }
        try {
            Object type = device.getClass().getMethod("getType").invoke(device);
            Class wanted = value instanceof Integer ? int.class : value.getClass();
            for (Method method : device.getClass().getMethods()) {
                Class[] params = method.getParameterTypes();
                if (method.getName().equals("set") && params.length == 3 && params[0] == int.class
                        && params[1] == int.class && params[2] == wanted) {
                    Object answer = method.invoke(device, type, id, value);
                    return !(answer instanceof Integer) || (Integer) answer >= 0;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Notifications.logLine("warn", "Rails", "BYD device write failed: " + e);
        }
        return false;
    }
}
