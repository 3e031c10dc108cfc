package app.report;

import app.camera.MediaRequestHandler;
import app.events.EventStore;
import app.storage.CameraEntry;
import app.storage.ClipParser;
import app.storage.LocalStorage;
import app.storage.PathUtils;
import app.storage.StorageCallbacks;
import app.storage.StorageRegistry;
import app.strike.StrikeUtilsKt;
import app.vehicle.NamedThreadFactory;
import app.vehicle.RemoteHandler;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All four handlers share one single-thread worker, so their work runs one task at a time.
 */
public final class StorageProbe {
    public static final StorageProbe INSTANCE = new StorageProbe();
    public static final MediaRequestHandler primary;
    public static final MediaRequestHandler secondary;
    public static final MediaRequestHandler tertiary;
    public static final MediaRequestHandler events;

    static {
        ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(29));
        StorageCallbacks primaryCallbacks = new StorageCallbacks(27);
        r0.h_2.d(worker, "worker");
        primary = new MediaRequestHandler(primaryCallbacks, worker);
        StorageCallbacks secondaryCallbacks = new StorageCallbacks(28);
        secondary = new MediaRequestHandler(secondaryCallbacks, worker);
        StorageCallbacks tertiaryCallbacks = new StorageCallbacks(29);
        tertiary = new MediaRequestHandler(tertiaryCallbacks, worker);
        ReportMapper eventsMapper = new ReportMapper(0);
        events = new MediaRequestHandler(eventsMapper, worker);
    }

    public static void stopAll() {
        primary.invalidate();
        secondary.invalidate();
        tertiary.invalidate();
        events.invalidate();
    }

    // The clips of a folder from the shared listing; pending while that listing is being read.
    public final PendingValue clips(File dir, long stamp) {
        return primary.acquireEntry(dir, stamp);
    }

    // The event clips of a store, for the dashboard's events list.
    public final PendingValue events(EventStore store, long stamp) {
        return tertiary.acquireEntry(store.root, stamp);
    }

    // The event clips of a store with their phone notification state, for the phone.
    public final PendingValue phoneEvents(EventStore store, long stamp) {
        return events.acquireEntry(store.root, stamp);
    }

    public static PendingValue measureVolume(CameraEntry volume, long l2) {
        r0.h_2.e(volume, "volume");
        File file = PathUtils.clipDirectory(volume);
        PendingValue recordings = primary.acquireEntry(file, l2);
        File eventsDir = StrikeUtilsKt.eventsDir(volume);
        RemoteHandler remoteHandler = StorageRegistry.defaultStorage;
        if (remoteHandler == null || remoteHandler.resolveDirectory(eventsDir) == null) {
            new LocalStorage(eventsDir);
        }
        PendingValue eventEntries = tertiary.acquireEntry(eventsDir, l2);
        Object eventFiles = eventEntries.value;
        Object recordingFiles = recordings.value;
        // Sizes are built only when both listings are present. Otherwise the value is null but
        // staleness is still reported. Example: 3145728 / 1048576 = 3.
        SizePair sizePair = recordingFiles != null && eventFiles != null
                ? new SizePair((int) (ClipParser.totalSize((List) recordingFiles) / 1048576L), (int) (ClipParser.totalSize((List) eventFiles) / 1048576L)) : null;
        // The result is stale if either part is stale.
        return new PendingValue(sizePair, recordings.pending || eventEntries.pending);
    }
}
