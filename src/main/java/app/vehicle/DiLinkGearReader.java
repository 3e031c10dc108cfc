package app.vehicle;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.device.CameraVersion;
import app.device.DeviceProfiles;
import app.call.Function0;
import app.functions.FunctionReferenceImpl;
import x0.i_2;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Reads the current gear letter from the {@code autoservice} binder.
 *
 * <p>On hardware other than DiLink 5 it returns {@code null} without any binder call. It also
 * returns {@code null} when the binder is unavailable or no property id yields a gear letter.</p>
 */
public final class DiLinkGearReader extends FunctionReferenceImpl implements Function0 {
    public static final DiLinkGearReader INSTANCE = new DiLinkGearReader(0,
            VehicleSignalParser.class, "readDiLink5Gear", "readDiLink5Gear()Ljava/lang/String;", 1);

    @Override
    public final Object invoke() {
        final i_2 lastEventPattern = VehicleSignalParser.lastEventPattern;
        // Only DiLink 5 is queried.
        if (DeviceProfiles.currentProfile() != CameraVersion.DILINK5) return null;

        // Resolve autoservice binder (cached) – re-lookup once on dead handle.
        final IBinder binder;
        synchronized (VehicleSignalParser.lock) {
            IBinder b = VehicleSignalParser.binder;
            // A cached binder whose process has died is dropped and looked up again.
            if (b != null && !b.isBinderAlive()) b = null;
            if (b == null) {
                try {
                    // ServiceManager is reached by reflection. Any failure leaves b null, so the
                    // whole call returns null.
                    final Class<?> sm = Class.forName("android.os.ServiceManager");
                    final Method get = sm.getMethod("getService", String.class);
                    final Object res = get.invoke(null, "autoservice");
                    b = (res instanceof IBinder) ? (IBinder) res : null;
                    // Only a found binder is cached, so a failed lookup is retried on the next
                    // call.
                    if (b != null) VehicleSignalParser.binder = b;
                } catch (final ReflectiveOperationException | RuntimeException ignored) {
                    b = null;
                }
            }
            // A local copy lets each transaction run without holding the lock.
            binder = b;
        }
        if (binder == null) return null;

        // Query each candidate property id in order and return the first gear letter found.
        // A failed call drops the cached binder and moves on to the next id.
        for (final Number propId : (List<Number>) VehicleSignalParser.cache.a()) {
            final int id = propId.intValue();
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                final String descriptor = binder.getInterfaceDescriptor();
                // A continue inside this try still runs the finally block, so both parcels are
                // recycled on every path.
                if (descriptor == null || descriptor.length() <= 0) continue;
                data.writeInterfaceToken(descriptor);
                data.writeInt(1011);
                data.writeInt(id);
                if (!binder.transact(5, data, reply, 0)) continue;
                reply.setDataPosition(0);
                // The reply must hold two 4-byte ints, status then value, so at least 8 bytes are
                // needed.
                if (reply.dataAvail() < 8) continue;
                final int status = reply.readInt();
                final Integer deviceValue = reply.readInt();
                // Both ints are read before status is checked, and a nonzero status skips this id.
                if (status != 0) continue;
                final String label = VehicleValueChecks.toGearLetter(deviceValue);
                if (label != null) return label;
            } catch (final RuntimeException e) {
                synchronized (VehicleSignalParser.lock) {
                    // The cache is cleared only if it still holds this binder, so a newer binder
                    // stored meanwhile survives. The remaining ids are still tried on the local
                    // binder.
                    if (VehicleSignalParser.binder == binder) VehicleSignalParser.binder = null;
                }
                continue;
            } catch (final RemoteException e) {
                synchronized (VehicleSignalParser.lock) {
                    if (VehicleSignalParser.binder == binder) VehicleSignalParser.binder = null;
                }
                continue;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return null;
    }
    public DiLinkGearReader(
            int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
