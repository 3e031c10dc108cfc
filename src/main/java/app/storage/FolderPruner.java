/*
 * Decides whether a failed write into a recording folder may be retried after dropping old files,
 * and keeps per-path state for folders where that did not help. makeRoom checks the path, error
 * and probes, serializes the drop with the shared busy flag, and stores the dropped count under a
 * path-and-thread key. finishDrop must then run on that same thread with the retry outcome, to
 * clear the path's report or mark it full. pruneAll trims reportedOnce against a list of folders
 * and returns whether any reported paths remain.
 */
package app.storage;

import app.device.StateSupplier;
import app.device2.ByteFormatter;
import app.device2.SwitchPredicate;
import app.listing.ListResult;
import app.vehicle.DaemonCallback;
import app.vehicle.StrikeMapper;
import app.vehicle.TaskRouter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

// Makes room in recording folders that ran out of directory entries by dropping their oldest
// files, and reports folders where that is not possible or does not help.
public final class FolderPruner {

    /**
     * Called with a directory. Its result is used as that folder's FolderListing, and null means
     * nothing can be dropped.
     */
    public final DaemonCallback fileSource;
    /**
     * Returns a Number for a directory, which makeRoom compares with zero.
     */
    public final StrikeMapper sizeProbe;
    /**
     * Returns a Boolean for a directory. False stops makeRoom, pruneAll's recheck, and the full
     * marking after an empty drop.
     */
    public final StrikeMapper writableProbe;
    /**
     * Its String value is passed to EvictionPlanner.evict.
     */
    public final StateSupplier config;

    /**
     * Shared with other instances' callers, so only one thread drops files at a time. makeRoom
     * sets it and resets it in its finally block.
     */
    public final AtomicBoolean busy;
    /**
     * Called with a folder and a name. TRUE lets the write be retried without dropping, FALSE
     * leads to a drop, and null gives up.
     */
    public final q0.p_2 lockSource;
    /**
     * notifier gets reportOnce messages, logger gets drop and failure lines, reporter gets a card
     * identifier after a successful drop, sleeper gets the wait in milliseconds, and existsCheck
     * gets a directory when no error was given.
     */
    public final q0.l_2 logger, notifier, reporter, sleeper, existsCheck;

    /**
     * Dropped counts under path#threadId keys, stored by makeRoom and removed by finishDrop on the
     * same thread.
     */
    public final ConcurrentHashMap pendingDrops;
    /**
     * Paths refused at once by makeRoom. Nothing in this class removes them.
     */
    public final ConcurrentHashMap.KeySetView fullFolders;
    /**
     * Paths already reported. A path in this set gets no further notice until removed.
     */
    public final ConcurrentHashMap.KeySetView reportedOnce;

    public FolderPruner(DaemonCallback fileSource, StrikeMapper sizeProbe, StrikeMapper writableProbe, StateSupplier config, AtomicBoolean busy) {
        this.fileSource = fileSource;
        this.sizeProbe = sizeProbe;
        this.writableProbe = writableProbe;
        this.config = config;
        this.busy = busy;

        TaskRouter taskRouter = new TaskRouter(18);
        this.lockSource = taskRouter;

        this.existsCheck = new ByteFormatter(21);
        this.reporter = new ByteFormatter(22);
        this.logger = new ByteFormatter(23);
        this.notifier = new ByteFormatter(24);
        this.sleeper = SleepFunction.SLEEP;

        this.pendingDrops = new ConcurrentHashMap();
        this.fullFolders = ConcurrentHashMap.newKeySet();
        this.reportedOnce = ConcurrentHashMap.newKeySet();
    }

    /**
     * Indexes the folders by path, lets a predicate built on that index remove entries from
     * reportedOnce, then clears reported folders that are writable again and whose lockSource
     * check with ClipListing.prefix gives TRUE. Reported paths absent from the list are skipped
     * but kept.
     */
    public final boolean pruneAll(ArrayList folders) {
        int length = folders.size();
        int capacity = e0.z_2.n(e0.o_2.C(folders));
        // The map starts with at least 16 slots.
        if (capacity < 16) capacity = 16;
        LinkedHashMap indexed = new LinkedHashMap(capacity);

        for (int i = 0; i < length; i++) {
            Object folder = folders.get(i);
            indexed.put(n0.c_2.r((File) folder), folder);
        }
        EvidenceFunction evidence = new EvidenceFunction(indexed, 0);

        final SwitchPredicate predicate = new SwitchPredicate(evidence, 1);
        ConcurrentHashMap.KeySetView cachedPids = this.reportedOnce;
        cachedPids.removeIf(predicate);

        for (String name : (List<String>) e0.m_2.k0(cachedPids)) {
            File it = (File) indexed.get(name);
            if (it == null) continue;

            try {
                if ((Boolean) this.writableProbe.d(it)) {
                    if (r0.h_2.a(this.lockSource.c(it, ClipListing.prefix), Boolean.TRUE)) {
                        cachedPids.remove(name);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        return !cachedPids.isEmpty();
    }

    /**
     * A RuntimeException from makeRoom is logged with the folder path and turned into false,
     * meaning no retry.
     */
    public final boolean makeRoomOrReport(File dir, String fileName, IOException trigger) {
        r0.h_2.e(dir, "dir");
        r0.h_2.e(fileName, "name");
        try {
            return this.makeRoom(dir, fileName, trigger);
        } catch (RuntimeException error) {
            String message = n0.c_2.r(dir);
            this.logger.d("could not make room in " + message + ": " + String.valueOf(error));
            return false;
        }
    }

    // true means room was made and the failed write may be retried
    public final boolean makeRoom(File dir, String name, IOException error) {
        String path = n0.c_2.r(dir);
        // Proceeds only for paths on a known card, with either an out-of-space error, or no error
        // and existsCheck accepting the directory. Any other IOException returns false.
        if (StorageCardsKt.cardUuidFromPath(path) != null && (error == null || ClipListing.isOutOfSpace(error))
                && (error != null || (Boolean) this.existsCheck.d(dir))) {
            if ((Boolean) this.writableProbe.d(dir)) {
                long shortfall = ((Number) this.sizeProbe.d(dir)).longValue();
                long waited = 0L;
                // The size probe gives the bytes the card still lacks; dropping is considered only
                // while that is zero or less, that is while the card has room.
                if (shortfall <= 0L) {
                    // A folder marked full is refused before any listing or locking, with at most
                    // one notice.
                    if (this.fullFolders.contains(path)) {
                        reportOnce(path, path.concat(" still refuses new files for want of space; Strike drops nothing more there"));
                        return false;
                    }
                    FolderListing source = (FolderListing) this.fileSource.d(dir);
                    if (source != null) {
                        Boolean locked = (Boolean) this.lockSource.c(dir, name);
                        if (r0.h_2.a(locked, Boolean.TRUE)) {
                            // TRUE before taking the flag means the write may be retried with
                            // nothing dropped.
                            return true;
                        }
                        if (locked != null) {
                            if (!locked.equals(Boolean.FALSE)) {
                                throw new d0.a_2();
                            }
                            // The thread that wins the flag here skips the recheck below. Others
                            // poll in 20 ms steps.
                            boolean acquired = this.busy.compareAndSet(false, true);
                            if (!acquired) {
                                // Another thread is making room: wait up to three seconds for it
                                while (!this.busy.compareAndSet(false, true)) {
                                    // waited counts sleep time only, so giving up comes after 150
                                    // sleeps of 20 ms plus the time spent polling.
                                    if (waited >= 3000L) {
                                        // Returns before the try, so the flag held by the other
                                        // thread is not cleared.
                                        return false;
                                    }
                                    this.sleeper.d(20L);
                                    waited += 20L;
                                }
                            }
                            try {
                                if (!acquired) {
                                    // The other thread may already have made room
                                    Boolean lockedNow = (Boolean) this.lockSource.c(dir, name);
                                    if (r0.h_2.a(lockedNow, Boolean.TRUE)) {
                                        return true;
                                    }
                                    // Null here means give up without dropping. The finally block
                                    // still releases the flag.
                                    if (lockedNow == null) {
                                        return false;
                                    }
                                    if (!lockedNow.equals(Boolean.FALSE)) {
                                        throw new d0.a_2();
                                    }
                                }

                                ListResult listResult = source.listing();
                                int count = listResult.count;
                                // An empty listing drops nothing.
                                if (count == 0) return false;
                                // Below 32768 entries the failure is not put down to the folder
                                // limit. For example, 500 entries gives one notice and false.
                                if (count < 32768) {
                                    reportOnce(path, path + " refuses " + name + " for want of space although the card has room and the folder holds only " + count + " entries; that is not the FAT32 folder limit, so nothing is dropped");
                                    return false;
                                }

                                // Passes count minus 256 to the planner, for example 39744 for
                                // 40000 entries, and takes evict's result as the number of files
                                // dropped.
                                int dropped = new EvictionPlanner(source, Long.MAX_VALUE, count - 256, 4)
                                        .evict((String) this.config.get(), listResult);
                                if (dropped == 0) {
                                    // If the folder is no longer writable, nothing is marked, so a
                                    // later call can try again.
                                    if (!(Boolean) this.writableProbe.d(dir)) return false;

                                    fullFolders.add(path);
                                    reportOnce(path, path + " is out of folder entries (" + count + " used) and nothing older could be dropped");
                                    return false;
                                }
                                // Keyed by thread, so concurrent retries in one folder each find
                                // their own count in finishDrop.
                                this.pendingDrops.put(path + "#" + Thread.currentThread().getId(), dropped);
                                logger.d(path + " is out of folder entries (" + count + " used, FAT32 allows 65536); dropped the " + dropped + " oldest to make room");
                            } finally {
                                // Runs on every return and exception after the flag is taken, so
                                // waiting threads are released.
                                this.busy.set(false);
                            }
                            // The caller retries the write and passes the outcome to finishDrop.
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Reports a message only the first time for a path, until the path is cleared again
    public final void reportOnce(String path, String message) {
        // add returns false for a path already present, which suppresses the repeat.
        if (reportedOnce.add(path)) {
            notifier.d(message);
        }
    }

    /**
     * Must run on the thread that called makeRoom, since the key includes the thread id. A true
     * argument is handled as a successful retry.
     */
    public final void finishDrop(File dir, boolean dropped) {
        r0.h_2.e(dir, "dir");
        String path = n0.c_2.r(dir);
        String key = path + "#" + Thread.currentThread().getId();
        Integer droppedCount = (Integer) this.pendingDrops.remove(key);

        if (dropped) {
            // Success clears the report even when this thread dropped nothing, so a later failure
            // is reported again.
            this.reportedOnce.remove(path);
            if (droppedCount != null) {
                String volume = StorageCardsKt.cardUuidFromPath(path);
                // A path on no known card skips the report.
                if (volume == null) return;
                reporter.d(volume);
            }
        } else {
            // A failure after this thread's own drop marks the folder full. A failure with no
            // recorded drop changes nothing.
            if (droppedCount != null) {
                fullFolders.add(path);
                reportOnce(path, path + " still refuses new files after dropping its " + droppedCount + " oldest; Strike drops nothing more there and reports it as full");
            }
        }
    }
}
