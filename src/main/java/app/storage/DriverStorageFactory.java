/*
 * Function object that turns a numeric user id into a RemoteHandler, pairing a MediaStoreClient
 * and a MountIdFilter built for that same user.
 */
package app.storage;

import app.vehicle.RemoteHandler;

public final class DriverStorageFactory extends r0.g_2 implements q0.l_2 {
    public static final DriverStorageFactory FACTORY = new DriverStorageFactory(1, ClipUtils.class, "driverStorage", "driverStorage(I)Lcom/brarobex/recording/DriverStorage;", 1);

    public DriverStorageFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object d(Object obj) {
        // Accepts any Number and takes its int value.
        int userId = ((Number) obj).intValue();
        return new RemoteHandler(new MediaStoreClient(userId), new MountIdFilter(userId));
    }
}
