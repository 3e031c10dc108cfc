// Lists the clips of a folder through its store, counting the FAT32 folder entries that the
// folder's names use (a FAT32 folder holds at most 65536).
package app.storage;

import app.listing.ListResult;
import app.vehicle.RemoteHandler;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class ClipListing {
    /** The name written and removed to test whether a folder still takes new files. */
    public static final String prefix = "strike-room.probe";

    public static final ListResult listClips(File root, x0.i_2 pattern, List sidecarSuffixes) {
        RemoteHandler handler = StorageRegistry.defaultStorage;
        FileStore store;
        if (handler == null || (store = handler.resolveDirectory(root)) == null) {
            store = new LocalStorage(root);
        }
        ArrayList listing = store.listFiles();
        if (listing == null) {
            return new ListResult(0, e0.v_2.b_3);
        }
        HashSet names = new HashSet(listing.size() * 2);
        // "." and ".." take two entries of every folder.
        int count = 2;
        for (Object item : listing) {
            String name = ((FileEntry) item).name;
            names.add(name);
            count += lfnEntryCount(name);
        }
        ArrayList entries = new ArrayList();
        for (Object item : listing) {
            FileEntry file = (FileEntry) item;
            if (!file.isFile || !pattern.e(file.name)) {
                continue;
            }
            String stem = x0.l_2.X(file.name, ".mp4");
            int subtotal = lfnEntryCount(file.name);
            Iterator suffixes = sidecarSuffixes.iterator();
            while (suffixes.hasNext()) {
                String sidecar = stem + suffixes.next();
                if (names.contains(sidecar)) {
                    subtotal += lfnEntryCount(sidecar);
                }
            }
            entries.add(new ClipEntry(file.size, file.name, subtotal));
        }
        if (entries.size() > 1) {
            e0.s_2.D(entries, new KeyComparator(2));
        }
        return new ListResult(count, entries);
    }

    // A long name takes one short entry plus one entry for every 13 characters.
    public static final int lfnEntryCount(String name) {
        return 1 + (name.length() + 12) / 13;
    }

    // ENOSPC: the card is full, or the FAT32 folder has no free entry left.
    public static final boolean isOutOfSpace(IOException error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            String message = cause.getMessage();
            if (message != null && (message.contains("ENOSPC") || message.contains("No space left on device"))) {
                return true;
            }
        }
        return false;
    }
}
