// Asks Android's storage service for its volumes directly and prints them the way
// `sm list-volumes all` does: one "id state uuid" line a volume. Null when the service is absent.
package app.storage;

import android.os.IBinder;
import android.os.ServiceManager;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;
import java.util.concurrent.Callable;

public final class VolumeLister implements Callable<String> {
    @Override
    public final String call() throws Exception {
        IBinder binder = ServiceManager.getService("mount");
        if (binder == null) {
            return null;
        }
        VolumeInfo[] volumes = IStorageManager.Stub.asInterface(binder).getVolumes(0);
        if (volumes == null) {
            return null;
        }
        StringBuilder listing = new StringBuilder();
        for (VolumeInfo volume : volumes) {
            listing.append(volume.getId()).append(' ')
                    .append(VolumeInfo.getEnvironmentForState(volume.getState())).append(' ')
                    .append(volume.fsUuid).append('\n');
        }
        return listing.toString();
    }
}
