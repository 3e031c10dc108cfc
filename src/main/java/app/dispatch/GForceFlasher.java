// Four-argument functions of the recorder; kind 7 opens a clip's temp file for writing (ClipRecorder's writeTemp):
// it hands the open file to the opener and returns the file. When the card refuses it for want of space, a
// drive or manual clip (the flag) first has the folder pruner make room and tries once more.
package app.dispatch;

import java.io.File;
import java.io.IOException;

import app.storage.FileHandle;
import app.storage.FileStore;
import app.storage.FolderPruner;
import app.storage.LocalStorage;
import app.storage.StorageRegistry;
import app.vehicle.RemoteHandler;
import kotlin.jvm.functions.Function1;

public final class GForceFlasher implements q0.r_2 {
    public final int kind;
    public final Object target;

    public GForceFlasher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object f(Object a, Object b, Object c, Object d) {
        switch (this.kind) {
            case 7: {
                File dir = (File) a;
                String name = (String) b;
                boolean makeRoom = (Boolean) c;
                Function1 opener = (Function1) d;
                FolderPruner room = (FolderPruner) this.target;
                // The folder's store: the driver user's media service for a folder of the driver's storage.
                RemoteHandler driver = StorageRegistry.defaultStorage;
                FileStore folder;
                if (driver == null || (folder = driver.resolveDirectory(dir)) == null) {
                    folder = new LocalStorage(dir);
                }
                FileHandle file;
                try {
                    file = folder.openWrite(name);
                } catch (IOException e) {
                    if (!makeRoom || !room.makeRoomOrReport(dir, name, e)) {
                        throw sneakyThrow(e);
                    }
                    try {
                        file = folder.openWrite(name);
                    } catch (IOException again) {
                        throw sneakyThrow(again);
                    }
                }
                opener.invoke(file);
                return new File(dir, name);
            }
            default:
                throw new IllegalArgumentException("GForceFlasher kind " + this.kind);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
