/*
 * Function object that, for a numeric user id, probes the primary external volume through a
 * MediaVolumeStorage and returns the probeStorage() result.
 */
package app.storage;

import app.device2.Paths;
import java.io.File;

public final class ExternalCardProbe extends r0.g_2 implements q0.l_2 {
    public static final ExternalCardProbe PROBE = new ExternalCardProbe(1, ClipUtils.class, "probeDriverStorage", "probeDriverStorage(I)Lcom/brarobex/recording/CardCheck;", 1);

    public ExternalCardProbe(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object d(Object obj) {
        int userId = ((Number) obj).intValue();
        // Uses media store volume "external_primary" with relative path "Strike/"; the File is
        // that user's Strike folder, so user 10 gives Paths.storageDir + "/emulated/10/Strike".
        return new MediaVolumeStorage(new MediaStoreClient(userId), "external_primary", "Strike/", new File(Paths.storageDir + "/emulated/" + userId + "/Strike")).probeStorage();
    }
}
