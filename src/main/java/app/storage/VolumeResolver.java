/*
 * Maps storage locations, "internal" or a removable-card type, to directories and free and total
 * space. It parses the output of sm list-volumes and df -k. The resolved listing and card uuid are
 * kept in the shared VolumeTracker and the mountWatcher Throttle. Generation and scan counters let
 * a result that finishes late avoid overwriting a newer one. discover2() hands out snapshots of
 * the known volumes and starts a background rescan at most once per 15 s window.
 */
package app.storage;

import app.device2.Paths;
import android.content.Context;
import android.os.Environment;

import app.device.Throttle;
import app.device2.ShellExecutor;
import app.disk.DiskUsage;
import app.strike.StrikeUtilsKt;
import app.vehicle.ActionTask;
import app.vehicle.LruStore;
import app.vehicle.RemoteHandler;
import app.vehicle.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VolumeResolver {
    /**
     * probeVolume runs df through this.
     */
    public final ShellExecutor store;

    /**
     * The context is not kept.
     */
    public VolumeResolver(Context context, ShellExecutor shellUse) {
        this.store = shellUse;
    }

    /**
     * Reports free and total space of folder/Strike in MiB. It uses the default storage's view of
     * the directory when there is one, and plain local file access otherwise. Returns null when
     * the total is 0 or less. For example, 68719476736 total bytes gives 68719476736 / 1048576 =
     * 65536 MiB.
     */
    public static CameraEntry storageInfo(File folder, String jobName) {
        File strikeDir = new File(folder, "Strike");
        RemoteHandler handler = StorageRegistry.defaultStorage;
        FileStore fileSystem;
        if (handler == null || (fileSystem = handler.resolveDirectory(strikeDir)) == null) {
            fileSystem = new LocalStorage(strikeDir);
        }
        long totalBytes = fileSystem.getTotalSpace();
        CameraEntry entry = null;
        if (totalBytes > 0L) {
            entry = new CameraEntry(jobName, folder, (int) (fileSystem.getFreeSpace() / 1048576L), (int) (totalBytes / 1048576L));
        }
        return entry;
    }

    /**
     * Runs df -k on the path, killed after 3 s, and builds an entry from the first output line
     * whose second and fourth columns both read as numbers. Returns null when there is no output
     * or no such line. df reports KiB, so dividing by 1024 gives MiB: a total of 61056000 and an
     * available 61054800 become 59625 and 59623.
     */
    public final CameraEntry probeVolume(LabeledPath labeledPath) {
        String path = labeledPath.path;
        StringBuilder command = new StringBuilder("timeout -s KILL 3 df -k ");
        command.append(path);
        String output = this.store.execute(command.toString());
        DiskUsage diskUsage = null;
        if (output != null) {
            VolumeTracker tracker = StorageCardsKt.volumeLock;
            w0.v_2 lines = x0.l_2.Q(output);
            Iterator iterator = lines.a.iterator();
            while (iterator.hasNext()) {
                String line = x0.l_2.n0((String) lines.b.d(iterator.next())).toString();
                // Splits on runs of whitespace; a line with no whitespace becomes a single column.
                Pattern pattern = Pattern.compile("\\s+");
                x0.l_2.Z(0);
                Matcher matcher = pattern.matcher(line);
                List columns;
                if (!matcher.find()) {
                    columns = g1.d_2.k(line.toString());
                } else {
                    ArrayList parts = new ArrayList(10);
                    int start = 0;
                    do {
                        parts.add(line.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    parts.add(line.subSequence(start, line.length()).toString());
                    columns = parts;
                }
                // df -k columns: filesystem, total, used, available
                if (columns.size() >= 4) {
                    Long total = x0.s_2.t((String) columns.get(1));
                    if (total != null) {
                        long totalKb = total;
                        Long free = x0.s_2.t((String) columns.get(3));
                        if (free != null) {
                            // The used column is skipped; free comes from the available column.
                            diskUsage = new DiskUsage((int) (free / 1024L), (int) (totalKb / 1024L));
                            break;
                        }
                    }
                }
            }
        }
        if (diskUsage == null) {
            return null;
        }
        return new CameraEntry(labeledPath.label, new File(path), diskUsage.free, diskUsage.total);
    }

    /**
     * Pairs the current sm volume listing with the sdcard uuid, or returns null when no listing
     * could be read. Each call takes a new generation number before the slow listing read, so
     * overlapping calls can tell which started last.
     */
    public final d0.b_2 resolveSdcard() {
        Throttle throttle = StorageCardsKt.mountWatcher;
        long generation = ((AtomicLong) throttle.source).incrementAndGet();
        String listing = VolumeListings.readVolumeListing(new ActionTask(18, this));
        if (listing == null) {
            return null;
        }
        String uuidProperty = StrikeUtilsKt.getSystemProperty("sys.byd.mSdcardUuid");
        synchronized (throttle) {
            String uuid = StorageCardsKt.nonBlankOrNull(uuidProperty);
            // Only the newest caller may replace the remembered volume.
            if (generation >= throttle.intervalMs) {
                // intervalMs holds the highest generation applied so far; a call that started
                // earlier but finishes later skips this update yet still returns its own answer.
                throttle.intervalMs = generation;
                if (uuid != null) {
                    d0.b_2 pair = (d0.b_2) throttle.lastFired;
                    // A different uuid, compared ignoring case, means a different card, so the old
                    // memory is dropped even when the new uuid has no public volume yet.
                    if (!uuid.equalsIgnoreCase(pair != null ? (String) pair.c : null)) {
                        throttle.lastFired = null;
                    }
                    String volumeId = StorageCardsKt.findPublicVolumeType(listing, uuid);
                    if (volumeId != null) {
                        // Remembered as (volume id, uuid).
                        throttle.lastFired = new d0.b_2(volumeId, uuid);
                    }
                }
            }
            // The property wins when it is set.
            if (uuid != null) {
                return new d0.b_2(listing, uuid);
            }
            d0.b_2 pair = (d0.b_2) throttle.lastFired;
            // Without the property, the remembered uuid is reused only if the listing still maps
            // it to the same volume id; otherwise the uuid part is null.
            if (pair == null || !Objects.equals(StorageCardsKt.findPublicVolumeType(listing, (String) pair.c), pair.b)) {
                return new d0.b_2(listing, (String) null);
            }
            return new d0.b_2(listing, (String) pair.c);
        }
    }

    /**
     * Maps a location name to its directory, or null when nothing matches. "internal" is the
     * user's emulated storage when a default storage handler exists, and the platform external
     * storage directory otherwise. Any other name is looked up among the public volumes of the sm
     * listing.
     */
    public final File locateVolume(String location) {
        RemoteHandler handler = StorageRegistry.defaultStorage;
        File volumeDir = null;
        if (handler != null && location.equals("internal")) {
            return new File(Paths.storageDir + "/emulated/" + ((MediaStoreClient) handler.first).userId);
        }
        if (location.equals("internal")) {
            return Environment.getExternalStorageDirectory();
        }
        VolumeTracker tracker = StorageCardsKt.volumeLock;
        Object lock = tracker.lock;
        d0.b_2 pair;
        cached: {
            long scanCount;
            synchronized (lock) {
                // A cached listing and uuid skip the shell work.
                pair = tracker.cachedVolume();
                if (pair != null) {
                    break cached;
                }
                // Noted so that, after the unlocked resolveSdcard() call, a scan stored by another
                // caller in the meantime can be detected.
                scanCount = tracker.scanCount;
            }
            // Called outside the lock because it reads the volume listing and a system property.
            pair = resolveSdcard();
            if (pair == null) {
                pair = null;
            } else {
                synchronized (tracker.lock) {
                    long currentCount = tracker.scanCount;
                    // Another caller stored a result while this one worked; its cache is used
                    // instead of being overwritten.
                    if (currentCount != scanCount) {
                        pair = tracker.cachedVolume();
                    } else {
                        long nextCount = tracker.scanCount = currentCount + 1L;
                        tracker.cachedPath = (String) pair.b;
                        tracker.cachedLabel = (String) pair.c;
                        tracker.lastChangeTime = nextCount;
                        tracker.lastSeen = (Long) tracker.clock.a();
                        tracker.firstSeen = null;
                        // Only entries whose key is "internal", or whose root still matches the
                        // mount path computed for that key, are kept before updateVolumes.
                        LinkedHashMap mountPaths = VolumeTracker.mountedVolumes((String) pair.b, (String) pair.c);
                        Map volumes = tracker.currentVolumes;
                        LinkedHashMap kept = new LinkedHashMap();
                        Iterator entries = volumes.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            if (Objects.equals(key, "internal") || Objects.equals(mountPaths.get(key), ((CameraEntry) entry.getValue()).root.getPath())) {
                                kept.put(entry.getKey(), entry.getValue());
                            }
                        }
                        tracker.updateVolumes(kept, mountPaths);
                    }
                }
            }
        }
        if (pair != null) {
            String listing = (String) pair.b;
            String uuid = (String) pair.c;
            // A current property value replaces the cached uuid, so a card change after caching is
            // still seen.
            String sdcardUuid = StorageCardsKt.nonBlankOrNull(StrikeUtilsKt.getSystemProperty("sys.byd.mSdcardUuid"));
            if (sdcardUuid != null) {
                uuid = sdcardUuid;
            }
            String mountPath;
            if (!location.equals("internal")) {
                w0.v_2 lines = x0.l_2.Q(listing);
                Iterator iterator = lines.a.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        mountPath = null;
                        break;
                    }
                    String line = x0.l_2.n0((String) lines.b.d(iterator.next())).toString();
                    Pattern pattern = Pattern.compile("\\s+");
                    x0.l_2.Z(0);
                    Matcher matcher = pattern.matcher(line);
                    List columns;
                    if (!matcher.find()) {
                        columns = g1.d_2.k(line.toString());
                    } else {
                        ArrayList parts = new ArrayList(10);
                        int start = 0;
                        do {
                            parts.add(line.subSequence(start, matcher.start()).toString());
                            start = matcher.end();
                        } while (matcher.find());
                        parts.add(line.subSequence(start, line.length()).toString());
                        columns = parts;
                    }
                    // Listing lines are read as type, state and id. A line such as "public:8,1
                    // mounted 1234-ABCD" has id 1234-ABCD and maps to Paths.storageDir +
                    // "/1234-ABCD" when classifyDriveType(type, id, uuid) returns the requested
                    // location. The first matching line wins.
                    if (columns.size() >= 3) {
                        String volumeType = (String) columns.get(0);
                        if (x0.t_2.B(volumeType, "public", false)) {
                            String volumeId = (String) columns.get(2);
                            // An id of "null" or an empty id has no mount path and is skipped.
                            if (!Objects.equals(volumeId, "null") && volumeId.length() != 0 && StorageCardsKt.classifyDriveType(volumeType, volumeId, uuid).equals(location)) {
                                mountPath = (Paths.storageDir + "/").concat(volumeId);
                                break;
                            }
                        }
                    }
                }
            } else {
                mountPath = Paths.storageDir + "/emulated/0";
            }
            if (mountPath != null) {
                volumeDir = new File(mountPath);
            }
        }
        return volumeDir;
    }

    /**
     * Returns a snapshot of the known volumes, the change count and the scan-running flag. It
     * starts a background discover() scan when none is running and the time in firstSeen is unset
     * or at least 15 s old. With firstSeen 100000 and now 112000, 12000 < 15000, so no scan
     * starts.
     */
    public final LruStore discover2() {
        app.ui.ActionTask action = new app.ui.ActionTask(0, this, VolumeResolver.class, "discover", "discover()Lcom/brarobex/recording/VolumeDiscovery;", 0, 0, 13);
        VolumeTracker tracker = StorageCardsKt.volumeLock;
        boolean startScan = false;
        LruStore result;
        synchronized (tracker.lock) {
            long nowMillis = ((Number) tracker.clock.a()).longValue();
            tracker.expireStaleVolumes(nowMillis);
            Long scanStartedAt = tracker.firstSeen;
            if (!tracker.dirty && (scanStartedAt == null || nowMillis - scanStartedAt >= 15000L)) {
                startScan = true;
                // Set under the lock so that concurrent callers start only one scan.
                tracker.dirty = true;
            }
            // Built under the lock, so it reflects the state after expiry and after the scan
            // decision.
            result = new LruStore(tracker.currentVolumes, tracker.changeCount, tracker.dirty);
        }
        if (startScan) {
            // Submitted after leaving the lock.
            tracker.worker.execute(new TaskRunnable(tracker, action, 23));
        }
        return result;
    }
}
