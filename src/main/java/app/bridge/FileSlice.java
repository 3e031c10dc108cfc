// A clip the phone asked for: the storage volume's root, the clip file on it and the identity the
// listing gave it, which the opened file must still have.
package app.bridge;

import java.io.File;

import app.storage.ClipIdentity;

public final class FileSlice {
    public final File root;
    public final File file;
    public final ClipIdentity identity;

    public FileSlice(File root, File file, ClipIdentity identity) {
        this.root = root;
        this.file = file;
        this.identity = identity;
    }
}
