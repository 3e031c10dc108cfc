// Where clips are stored: the user storage in use (another user's media storage, reached through
// its media service), or none, in which case each folder is a LocalStorage; plus the lookups
// that go through it.
package app.storage;

import app.vehicle.RemoteHandler;
import java.io.File;

public final class StorageRegistry {
    /** The user storage that clip folders resolve through, or null for the plain file system. */
    public static volatile RemoteHandler defaultStorage;

    // The store that holds a folder.
    private static FileStore storeFor(File dir) {
        RemoteHandler handler = defaultStorage;
        FileStore store;
        if (handler == null || (store = handler.resolveDirectory(dir)) == null) {
            store = new LocalStorage(dir);
        }
        return store;
    }

    /** The identity of a clip file on its store; null when it is not there. */
    public static ClipIdentity getAttributes(File file) {
        File absolute = file.getAbsoluteFile();
        return storeFor(absolute.getParentFile()).getIdentity(absolute.getName());
    }

    /** The size of a clip file on its store; 0 when it is not there. */
    public static long sizeOf(File file) {
        File absolute = file.getAbsoluteFile();
        FileEntry entry = storeFor(absolute.getParentFile()).getEntry(absolute.getName());
        return entry != null ? entry.size : 0L;
    }

    // The unity transformation matrix of the mvhd and tkhd boxes: nine 32-bit values, 16.16 fixed
    // point except the last column in 2.30.
    public static void configureBuffers(BitBuffer index) {
        index.writeInt(0x10000);
        index.writeInt(0);
        index.writeInt(0);
        index.writeInt(0);
        index.writeInt(0x10000);
        index.writeInt(0);
        index.writeInt(0);
        index.writeInt(0);
        index.writeInt(0x40000000);
    }
}
