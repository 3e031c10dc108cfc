/*
 * Tracks which storage volumes answer, and moves clips held on system storage into them.
 * syncStorage works only while StorageRegistry.defaultStorage is set; when it is not, the call
 * clears every unavailable mark. For each system volume the handler can resolve, card volumes are
 * gated by the notifier and other volumes by storageChecker. The CardCheck result updates the
 * trace log and the shared unavailable set. Volumes still usable then have their Strike fallback
 * folders synced through Mp4Boxes.syncDirectory. isUnavailable reads the same set, so it reflects
 * the last syncStorage pass.
 */
package app.storage;

import app.device2.Paths;
import app.device.StateSupplier;
import app.device2.ByteFormatter;
import app.device2.ProbeTask;
import app.device2.TraceLog;
import app.events.EventPatterns;
import app.io.FileIo;
import app.report.ReportMapper;
import app.text.Strings;
import app.vehicle.RemoteHandler;
import app.vehicle.StrikeMapper;
import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageMonitor {
    public final q0.l_2 storageChecker;
    public final StrikeMapper notifier;
    public final q0.a_2 freeSpaceSupplier;
    public final StateSupplier driverStorage;
    public final TraceLog log;
    public final StateSupplier systemStorage;
    /**
     * Paths of non-card volumes whose last check answered FALSE. A path is added when the volume
     * stops answering and removed when it answers TRUE, and the set is left unchanged when the
     * answer is null.
     */
    public final ConcurrentHashMap.KeySetView unavailable;
    /**
     * Root of the per-volume fallback folders: Paths.storageDir followed by /emulated/0/Strike.
     */
    public final File strikeDir = new File(Paths.storageDir + "/emulated/0/Strike");

    public StorageMonitor(StateSupplier systemStorage, StateSupplier driverStorage, StrikeMapper notifier, TraceLog log) {
        ByteFormatter storageChecker = new ByteFormatter(18);
        ProbeTask freeSpaceSupplier = new ProbeTask(10);
        this.systemStorage = systemStorage;
        this.driverStorage = driverStorage;
        this.notifier = notifier;
        this.storageChecker = storageChecker;
        this.freeSpaceSupplier = freeSpaceSupplier;
        this.log = log;
        this.unavailable = ConcurrentHashMap.newKeySet();
    }

    public final boolean isUnavailable(File dir) {
        r0.h_2.e(dir, "dir");
        // With no default storage, no path counts as unavailable, even if the set still holds
        // entries.
        return StorageRegistry.defaultStorage != null && this.unavailable.contains(FileIo.pathOf(dir));
    }

    public final void syncStorage() {
        RemoteHandler handler = StorageRegistry.defaultStorage;
        if (handler == null) {
            // Once a handler is set again, every volume therefore starts as available.
            this.unavailable.clear();
            return;
        }
        for (File system : (List<File>) this.systemStorage.get()) {
            FileStore store = handler.resolveDirectory(system);
            // Volumes the handler cannot resolve are skipped entirely, with neither a check nor a
            // sync.
            if (store == null) {
                continue;
            }
            if (StorageCardsKt.cardUuidFromPath(FileIo.pathOf(system)) != null) {
                // For card volumes the notifier decides: true skips the volume, and false lets the
                // sync go ahead without any answer check.
                if ((Boolean) this.notifier.d(system)) {
                    continue;
                }
            } else {
                ConcurrentHashMap.KeySetView keySetView = this.unavailable;
                TraceLog traceLog = this.log;
                String pathOf = FileIo.pathOf(system);
                CardCheck cardCheck = (CardCheck) this.storageChecker.d(store);
                String detail = "the driver's storage at ".concat(pathOf);
                Boolean bool = cardCheck.answered;
                String str3 = cardCheck.detail;
                Boolean answeredYes = Boolean.TRUE;
                // TRUE is reported as recovered. FALSE is reported as a failure with the check's
                // detail, and null as a failure prefixed "could not check: ". A missing detail
                // becomes "no reason given".
                if (r0.h_2.a(bool, answeredYes)) {
                    if (traceLog != null) {
                        traceLog.reportRecovered(detail);
                    }
                } else {
                    boolean answeredNo = r0.h_2.a(bool, Boolean.FALSE);
                    String reason = "no reason given";
                    if (answeredNo) {
                        if (traceLog != null) {
                            if (str3 != null) {
                                reason = str3;
                            }
                            traceLog.reportFailure(detail, reason);
                        }
                    } else {
                        if (bool != null) {
                            throw new d0.a_2();
                        }
                        if (traceLog != null) {
                            if (str3 != null) {
                                reason = str3;
                            }
                            traceLog.reportFailure(detail, "could not check: ".concat(reason));
                        }
                    }
                }
                Boolean answered = cardCheck.answered;
                if (r0.h_2.a(answered, Boolean.FALSE)) {
                    // Set.add returns true only on the first failure, so the error line prints
                    // once per outage rather than on every pass.
                    if (keySetView.add(pathOf)) {
                        String message = "the driver's storage stopped answering (" + str3 + "); clips go to system storage until it is back";
                        r0.h_2.e(message, "message");
                        String outputLine = Strings.formatLine(System.currentTimeMillis(), " error Storage ", message);
                        System.out.println((Object) outputLine);
                        System.out.flush();
                    }
                    // A volume that did not answer is never synced in this pass.
                    continue;
                }
                if (r0.h_2.a(answered, answeredYes)) {
                    // The "back" line prints only when the path had been marked before.
                    if (keySetView.remove(pathOf)) {
                        String outputLine2 = Strings.stampLine(System.currentTimeMillis(), " debug Storage the driver's storage is back");
                        System.out.println((Object) outputLine2);
                        System.out.flush();
                    }
                } else {
                    if (answered != null) {
                        throw new d0.a_2();
                    }
                    // An unknown answer keeps an already marked volume skipped but lets an
                    // unmarked one sync.
                    if (keySetView.contains(pathOf)) {
                        continue;
                    }
                }
            }
            // The volume equal to driverStorage syncs event files. Every other volume syncs clip
            // files matched by ClipParser.FILENAME_PATTERN, each kind with its own mapper.
            boolean z = system.equals(this.driverStorage.get());
            File strikeDir = this.strikeDir;
            // The two roots are Strike/fallback/<volume name> and Strike/<volume name>; only those
            // that exist as directories are synced.
            for (File root : (List<File>) e0.n_2.w(new File[]{new File(new File(strikeDir, "fallback"), system.getName()), new File(strikeDir, system.getName())})) {
                if (root.isDirectory()) {
                    int moved;
                    if (z) {
                        RemoteHandler resolved = StorageRegistry.defaultStorage;
                        if (resolved != null) {
                            resolved.resolveDirectory(root);
                        }
                        // Free space is read anew for each root, after the root is resolved, and
                        // passed to syncDirectory.
                        long freeBytes = ((Number) this.freeSpaceSupplier.a()).longValue();
                        moved = Mp4Boxes.syncDirectory(root, system, Mp4Boxes.listFiles(root, EventPatterns.EVENT_FILE_PATTERN), new ReportMapper(29), freeBytes);
                    } else {
                        RemoteHandler resolved = StorageRegistry.defaultStorage;
                        if (resolved != null) {
                            resolved.resolveDirectory(root);
                        }
                        long freeBytes = ((Number) this.freeSpaceSupplier.a()).longValue();
                        moved = Mp4Boxes.syncDirectory(root, system, Mp4Boxes.listFiles(root, ClipParser.FILENAME_PATTERN), new ByteFormatter(16), freeBytes);
                    }
                    // A line is printed only when syncDirectory reports at least one moved clip.
                    if (moved > 0) {
                        String message4 = "moved " + moved + " clips from system storage into the driver's " + system.getName();
                        r0.h_2.e(message4, "message");
                        String outputLine3 = Strings.formatLine(System.currentTimeMillis(), " debug Storage ", message4);
                        System.out.println((Object) outputLine3);
                        System.out.flush();
                    }
                }
            }
        }
    }
}
