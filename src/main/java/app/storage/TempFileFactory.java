package app.storage;

import java.io.File;

/**
 * Kind 0 finds a free temporary file name in the store. Kind 1 checks that a file can be created
 * at the path.
 */
public final class TempFileFactory implements q0.a_2 {
    public final int kind;
    public final String path;
    public final FileStore store;

    public TempFileFactory(String str, FileStore fileStore) {
        this.kind = 0;
        this.path = str;
        this.store = fileStore;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                String name = x0.l_2.X(this.path, ".tmp");
                String stem = x0.l_2.l0(name, '.', name);
                String suffix = x0.l_2.W(name, stem);
                int i = 0;
                // Look for a free name that no clip or side file uses yet
                while (true) {
                    // The search stops only once none of the clip's side names exists and
                    // createFile makes the ".tmp" file.
                    if (!this.store.exists(name) && !this.store.exists(name.concat(".broken")) && !this.store.exists(name.concat(".fast")) && !this.store.exists(name.concat(".moving")) && !this.store.exists(x0.l_2.X(name, ".mp4").concat(".json")) && !this.store.exists(x0.l_2.X(name, ".mp4").concat(".jpg")) && this.store.createFile(name.concat(".tmp"))) {
                        break;
                    }
                    i++;
                    name = stem + '_' + i + suffix;
                }
                return new File(this.store.getRoot(), name.concat(".tmp"));
            default:
                FileStore fileStore = this.store;
                String str = this.path;
                // Probe that the store can create a file, leaving nothing behind
                if (fileStore.exists(str)) {
                    fileStore.deleteFile(str);
                }
                boolean created = fileStore.createFile(str);
                if (created) {
                    fileStore.deleteFile(str);
                }
                // Failure gives null, not FALSE.
                return created ? Boolean.TRUE : null;
        }
    }

    public TempFileFactory(FileStore fileStore, String str) {
        this.kind = 1;
        this.store = fileStore;
        this.path = str;
    }
}
