package app.storage;

import app.device.StateSupplier;
import app.device2.ByteFormatter;
import app.events.EventPatterns;
import app.report.ReportMapper;
import app.vehicle.RemoteHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Moves clips held in fallback folders into their storage roots.
 *
 * <p>{@link #relocate()} only does the work when the set of roots has changed,
 * or, while held clips remain, once {@link #CHECK_INTERVAL_MS} has passed since
 * the last pass. When nothing is left it waits for the roots to change.
 */
public final class HeldClipMover {

    /** How long to wait before looking again while held clips remain. */
    private static final long CHECK_INTERVAL_MS = 10 * 60 * 1000L;

    /** Produces the storage roots currently present. */
    public final StateSupplier rootsSupplier;

    /** Produces the active storage root. */
    public final StateSupplier rootSupplier;

    /** Time source for scheduling the next check, in ms. */
    public final Function0 clockSource;

    /** Lists the fallback folders held for a storage root. */
    public final Function1 clipLister;

    /**
     * Long.MAX_VALUE here means nothing is held, so only a change in the set of roots triggers
     * another pass.
     */
    public long nextCheckTime;
    /**
     * Roots seen on the last pass. It is null until the first call, so the first call always does
     * a pass.
     */
    public ArrayList lastRoots;

    /**
     * @param rootsSupplier  produces the current storage roots
     * @param rootSupplier   produces the active storage root
     */
    public HeldClipMover(StateSupplier rootsSupplier, StateSupplier rootSupplier) {
        this.rootsSupplier = rootsSupplier;
        this.rootSupplier = rootSupplier;
        this.clipLister = HeldFoldersFunction.HELD_FOLDERS;
        this.clockSource = ClockMillis.CLOCK;
    }

    /** Moves held clips into their storage roots - see class doc. */
    public void relocate() {
        // Roots present right now that are not removable cards under /storage/.
        ArrayList<File> roots = new ArrayList<>();
        // rootsSupplier must produce an Iterable of File, or the casts fail.
        for (Object root : (Iterable) rootsSupplier.get()) {
            if (StorageCardsKt.cardUuidFromPath(FilesKt.getInvariantSeparatorsPath((File) root)) == null) {
                roots.add((File) root);
            }
        }

        // Read once, so the time check and every syncDirectory call in this pass share one
        // timestamp.
        long now = ((Number) clockSource.invoke()).longValue();
        // ArrayList.equals compares element by element in order, so the same roots in a different
        // order count as a change.
        boolean stateChanged = !roots.equals(lastRoots);
        if (!stateChanged && now < nextCheckTime) {
            return;
        }
        lastRoots = roots;

        boolean found = false;
        for (File root : roots) {
            // Event files are moved into the active root, regular clips into the others.
            boolean activeRoot = root.equals(rootSupplier.get());
            for (File heldFolder : (List<File>) clipLister.invoke(root)) {
                RemoteHandler handler = StorageRegistry.defaultStorage;
                FileStore folder;
                // Without user storage, or when it has no folder for this path, the held folder is
                // reached directly on the file system.
                if (handler == null || (folder = handler.resolveDirectory(heldFolder)) == null) {
                    folder = new LocalStorage(heldFolder);
                }
                // Unmounted folders are skipped and never set found, so on their own they do not
                // keep the 10-minute recheck going.
                if (!folder.isAccessible()) {
                    continue;
                }
                int moved;
                // The active root takes only files matching EVENT_FILE_PATTERN; other roots take
                // only ClipParser.FILENAME_PATTERN files. Other files are never moved.
                if (activeRoot) {
                    RemoteHandler current = StorageRegistry.defaultStorage;
                    if (current != null) {
                        current.resolveDirectory(heldFolder);
                    }
                    moved = Mp4Boxes.syncDirectory(heldFolder,
                            root,
                            Mp4Boxes.listFiles(heldFolder, EventPatterns.EVENT_FILE_PATTERN),
                            new ReportMapper(29),
                            now);
                } else {
                    RemoteHandler current = StorageRegistry.defaultStorage;
                    if (current != null) {
                        current.resolveDirectory(heldFolder);
                    }
                    moved = Mp4Boxes.syncDirectory(heldFolder,
                            root,
                            Mp4Boxes.listFiles(heldFolder, ClipParser.FILENAME_PATTERN),
                            new ByteFormatter(16),
                            now);
                }

                if (moved > 0) {
                    String message = "moved " + moved + " clips held for a card into " + root.getPath();
                    System.out.println(System.currentTimeMillis() + " debug Held " + message);
                    System.out.flush();
                }
                // Counted again after the move. Anything still matching keeps the periodic recheck
                // alive.
                Collection remaining;
                if (activeRoot) {
                    RemoteHandler current = StorageRegistry.defaultStorage;
                    if (current != null) {
                        current.resolveDirectory(heldFolder);
                    }
                    remaining = Mp4Boxes.listFiles(heldFolder, EventPatterns.EVENT_FILE_PATTERN);
                } else {
                    RemoteHandler current = StorageRegistry.defaultStorage;
                    if (current != null) {
                        current.resolveDirectory(heldFolder);
                    }
                    remaining = Mp4Boxes.listFiles(heldFolder, ClipParser.FILENAME_PATTERN);
                }
                if (!remaining.isEmpty()) {
                    found = true;
                }
            }
        }
        // Example: a pass at now = 5,000 that leaves clips behind sets the next check to 605,000
        // (10 × 60 × 1000 = 600,000 later).
        nextCheckTime = found
                ? now + CHECK_INTERVAL_MS
                : Long.MAX_VALUE;
    }
}
