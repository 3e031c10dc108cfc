/*
 * Builds the driver-storage rows of a report from the recorder's status JSON and the storage
 * settings, and is exposed as a single function object. The first row always describes storage
 * access; the user and folder rows appear only when a default storage is set. Each set folder is
 * resolved through that storage, and the row says whether it is a plain folder or reached through
 * the media service, and whether that service answered.
 */
package app.report;

import app.device.SettingsStore;
import app.vehicle.RemoteHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.lang.Pair;
import kotlin.collections.CollectionsKt;
import app.call.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import app.storage.FileStore;
import app.storage.LocalStorage;
import app.storage.MediaStoreClient;
import app.storage.MediaVolumeStorage;
import app.storage.StorageAccess;
import app.storage.StorageRegistry;

public final class DriverStorageRows extends FunctionReferenceImpl implements Function1 {
    /**
     * The one shared instance, bound to the driverStorageRows name on ReportSections.
     */
    public static final DriverStorageRows DRIVER_STORAGE_ROWS = new DriverStorageRows(1, ReportSections.class, "driverStorageRows", "driverStorageRows(Lorg/json/JSONObject;)Ljava/util/List;", 1);

    @Override
    public final Object invoke(Object obj) {
        // status may be null; folders reached through the media service then get the row saying
        // the recorder did not say.
        JSONObject status = (JSONObject) obj;
        List lines = new ArrayList();
        StorageAccess storageAccess = StorageAccess.INSTANCE;
        lines.add(new Pair("Driver storage", x0.t_2.z(StorageAccess.status, "Strike runs as the system user", "single-user head unit (user 0)")));
        RemoteHandler store = StorageRegistry.defaultStorage;
        // The user id is read only from the default storage; without one, only the first row is
        // returned.
        String userId = store != null ? String.valueOf(((MediaStoreClient) store.first).userId) : null;
        if (userId != null) {
            lines.add(new Pair("Driver user", userId));
            // Each pair is a settings key for a folder and the status key that reports whether
            // that folder is held.
            for (Object element : CollectionsKt.listOf(new Pair[]{new Pair("storage.clipsDir", "clipsHeld"), new Pair("surveillance.eventsDir", "eventsHeld")})) {
                Pair pair = (Pair) element;
                String key = (String) pair.getFirst();
                String heldKey = (String) pair.getSecond();
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                String dir = SettingsStore.getString(key, "");
                // A folder setting that is empty is skipped and gets no row.
                if (dir.length() != 0) {
                    File file = new File(dir);
                    RemoteHandler store2 = StorageRegistry.defaultStorage;
                    FileStore resolveDirectory;
                    // When there is no default storage or it can't resolve the folder, the folder
                    // is treated as local storage.
                    if (store2 == null || (resolveDirectory = store2.resolveDirectory(file)) == null) {
                        resolveDirectory = new LocalStorage(file);
                    }
                    boolean viaMediaService = resolveDirectory instanceof MediaVolumeStorage;
                    // The held flag is used only if status is "ok" and has that key; true means
                    // the service was not answering, false means it answered.
                    String answers = !viaMediaService ? "an ordinary folder"
                            : status != null && Intrinsics.areEqual(status.optString("status"), "ok") && status.has(heldKey)
                            ? status.optBoolean(heldKey)
                            ? "through the driver's media service, which the recorder found not answering (held in system storage)"
                            : "through the driver's media service, answering the recorder"
                            : "through the driver's media service; the recorder did not say whether it answers";
                    lines.add(new Pair(key, dir + ": " + answers));
                }
            }
        }
        return lines;
    }

    public DriverStorageRows(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
