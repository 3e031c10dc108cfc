/*
 * Callable form of StorageCardsKt.heldFolders. For a directory it builds fallback folders of the
 * same name under system storage and, when a driver user storage is set, under that user's
 * storage. It then filters them against the directory's own fallback from fallbackDirFor and
 * returns them in a new list.
 */
package app.storage;

import app.device2.Paths;
import app.text.Strings;
import app.vehicle.RemoteHandler;
import java.io.File;
import java.util.ArrayList;

public final class HeldFoldersFunction extends r0.g_2 implements q0.l_2 {

    public static final HeldFoldersFunction HELD_FOLDERS = new HeldFoldersFunction(1, StorageCardsKt.class, "heldFolders", "heldFolders(Ljava/io/File;)Ljava/util/List;", 1);

    public HeldFoldersFunction(
            int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object d(Object dir) {
        r0.h_2.e((File) dir, "p0");

        File own = StorageCardsKt.fallbackDirFor((File) dir);
        RemoteHandler rh = StorageRegistry.defaultStorage;
        // Stays null while recording goes to system storage, leaving the driver candidate null.
        Number userId = null;
        if (rh != null) {
            userId = ((MediaStoreClient) rh.first).userId;
        }
        File systemFallback = new File(Paths.storageDir + "/emulated/0/Strike/fallback", ((File) dir).getName());
        File driverFallback = userId == null ? null : new File(Strings.concat(userId.intValue(), Paths.storageDir + "/emulated/", "/Strike/fallback"), ((File) dir).getName());
        ArrayList candidates = e0.n_2.x(new File[]{systemFallback, driverFallback});
        ArrayList folders = new ArrayList();

        int size = candidates.size();
        for (int i = 0; i < size; i++) {
            Object next = candidates.get(i);
            if (!r0.h_2.a((File) next, own)) {
                folders.add(next);
            }
        }
        return folders;
    }
}
