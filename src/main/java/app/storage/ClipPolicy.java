package app.storage;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class ClipPolicy {

    public static final long clipLengthMillis;
    public static final int clipIndex;

    static {
        clipIndex = 0;
        long minutes;
        long next;
        // the longest of the offered clip lengths, which are given in minutes
        Iterator it = ((OptionSet) e0.z_2.h(RecordingSettings.options, "recording.clipLengthMinutes")).values.iterator();
        if (!it.hasNext()) {
            // With no offered lengths, class initialization fails, and every later use of
            // ClipPolicy fails as well.
            throw new NoSuchElementException();
        }
        // Each value must parse as a long, or initialization fails with NumberFormatException.
        minutes = Long.parseLong((String) it.next());
        while (it.hasNext()) {
            next = Long.parseLong((String) it.next());
            if (minutes < next) {
                minutes = next;
            }
        }
        // Offers of 1, 3 and 5 minutes give 5 * 60000 = 300000 ms.
        clipLengthMillis = minutes * 60000L;
    }

    /** Renames {@code clipsDir} to its name without the {@code name} suffix while nothing has that name yet. */
    public static final boolean removeIfPresent(FileStore store, String clipsDir, String name) {
        String path = x0.l_2.X(clipsDir, name);
        try {
            // lets the IOException catch compile; the store can throw it undeclared
            if (false) {
                throw (IOException) null;
            }
            // Only the check and the rename run under runExclusive; the folder sync after them does not.
            Boolean bool = (Boolean) store.runExclusive(new PathCheckTask(store, path, clipsDir, 3));
            if (bool.booleanValue()) {
                store.syncFolder(path);
            }
            return bool.booleanValue();
        } catch (IOException e) {
            // An I/O failure reads as false, the same as nothing removed.
            return false;
        }
    }

    /**
     * Once makeRoomOrReport has run, finishDrop is called exactly once: with the result, or with
     * false before rethrowing.
     */
    public static final boolean publishClip(FileStore store, String clipsDir, String outputPath, FolderPruner room) {
        if (((Boolean) store.runExclusive(new PathCheckTask(store, outputPath, clipsDir, 1))).booleanValue()) {
            room.finishDrop(store.getRoot(), true);
            return true;
        }
        // Refuses when clipsDir is missing or something already has outputPath's name.
        if (!store.exists(clipsDir) || store.exists(outputPath)) {
            return false;
        }
        if (!room.makeRoomOrReport(store.getRoot(), outputPath, null)) {
            return false;
        }
        boolean published;
        try {
            published = (Boolean) store.runExclusive(new PathCheckTask(store, outputPath, clipsDir, 2));
        } catch (Exception e) {
            room.finishDrop(store.getRoot(), false);
            throw e;
        }
        room.finishDrop(store.getRoot(), published);
        return published;
    }
}
