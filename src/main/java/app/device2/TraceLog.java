/*
 * Keeps a timestamped text trace of storage events in one file, trimmed once it grows large, and
 * pages selected lines as alerts. reportFailure and reportRecovered track one open failure per
 * source; repeats of a known failure are kept quiet, and a reminder line is written every 30
 * minutes. checkSnapshot diffs each probed storage state against the last one. Lines go through
 * append; alerts are queued in pendingAlerts for a PageTask on a single worker thread. lock guards
 * failures, pendingAlerts and lastState, while fileLock serializes file writes, so slow I/O never
 * holds up state updates.
 */
package app.device2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.vehicle.NamedThreadFactory;
import app.call.Supplier;
import app.call.Mapper;
import app.lang.Pair;
import app.dispatch.PageTask;
import app.strike.Joiner;
import app.strike.MapUtils;
import app.strike.CollectionAppender;
import app.strike.EmptyLists;
import app.functions.Intrinsics;
import net.Lines;
import strings.Strings;
import app.io.FileIo;
import kotlin.text.Charsets;
import app.text.Pattern2;

public final class TraceLog {

    public final File traceFile;
    public final Supplier clock;
    public final Mapper stateProbe;
    public final q0.l_2 logCollector;
    public final Executor worker;
    public final Object lock = new Object();
    public final Object fileLock = new Object();
    /**
     * Maps a source to its open failure record: first time, time of the last written line, check
     * count and the details already seen.
     */
    public final HashMap failures = new HashMap();
    public final ArrayList pendingAlerts = new ArrayList();
    /**
     * Lets a burst of alerts share one scheduled PageTask; alert only ever raises it.
     */
    public final AtomicBoolean alertScheduled = new AtomicBoolean(false);
    public Long markedAt;
    public StorageState lastState;
    /**
     * Set after a write error and cleared on the next success, so the console warning is printed
     * once per run of failures.
     */
    public boolean traceFailed;

    public TraceLog(File file) {
        Supplier currentTimeCall = app.camera.SystemClock2.instance;
        StorageStateProbe storageStateProbe = StorageStateProbe.INSTANCE;
        SystemLogCollector systemLogCollector = SystemLogCollector.SYSTEM_STORAGE_LINES;
        ExecutorService executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory(5));
        Intrinsics.checkNotNullParameter(executorService, "worker");
        this.traceFile = file;
        this.clock = currentTimeCall;
        this.stateProbe = storageStateProbe;
        this.logCollector = systemLogCollector;
        this.worker = executorService;
    }

    public final void alert(String message) {
        synchronized (this.lock) {
            this.pendingAlerts.add(message);
        }
        // Only the caller that wins the flag submits a task; messages from the others wait in
        // pendingAlerts.
        if (this.alertScheduled.compareAndSet(false, true)) {
            this.worker.execute(new PageTask(10, this));
        }
    }

    /**
     * A new source is logged and paged. A detail already seen is only counted, unless 30 minutes
     * (1,800,000 ms) have passed since the last line; then a reminder is logged without paging. A
     * new detail for an open failure is logged and paged. Example: "X" at t0 pages; "X" at t0+10
     * min is silent with count 2; "X" at t0+40 min logs "still failing after … and 3 checks"
     * without paging.
     */
    public final void reportFailure(String source, String detail) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(detail, "detail");
        long now = ((Number) this.clock.get()).longValue();
        Pair pair;
        synchronized (this.lock) {
            DetailRecord detailRecord = (DetailRecord) this.failures.get(source);
            if (detailRecord == null) {
                this.failures.put(source, new DetailRecord(now, detail, now));
                pair = new Pair(source + " failed its check: " + detail, Boolean.TRUE);
            } else if (!detailRecord.details.add(detail)) {
                if (now - detailRecord.timestampMs < 1800000L) {
                    detailRecord.count++;
                    pair = null;
                } else {
                    detailRecord.count++;
                    detailRecord.timestampMs = now;
                    pair = new Pair(source + " still failing after " + MapUtils.formatDuration(now - detailRecord.startMs) + " and " + detailRecord.count + " checks: " + detail, Boolean.FALSE);
                }
            } else {
                detailRecord.count++;
                detailRecord.timestampMs = now;
                pair = new Pair(source + " still failing after " + MapUtils.formatDuration(now - detailRecord.startMs) + " and " + detailRecord.count + " checks, now: " + detail, Boolean.TRUE);
            }
        }
        // File writing and paging happen after the lock is released.
        if (pair != null) {
            append((String) pair.first, EmptyLists.EMPTY);
            if (((Boolean) pair.second).booleanValue()) {
                alert((String) pair.first);
            }
        }
    }

    public final void checkSnapshot(Boolean carOn) {
        StorageState previous;
        String to;
        synchronized (this.lock) {
            previous = this.lastState;
        }
        Mapper mapper = this.stateProbe;
        // With no car state given, the last known one is reused, or null on the first check.
        if (carOn == null) {
            if (previous != null) {
                carOn = previous.accOn;
            } else {
                carOn = null;
            }
        }
        // The probe runs outside the lock; only reading and storing lastState are guarded.
        StorageState state2 = (StorageState) mapper.apply2(carOn);
        synchronized (this.lock) {
            this.lastState = state2;
        }
        Pattern2 versionPattern = DiagnosticsUtil.versionPattern;
        String unavailable = "unavailable";
        Intrinsics.checkNotNullParameter(state2, "now");
        Set usb = state2.usb;
        Set mounted = state2.mounted;
        String str = state2.cardFlag;
        Boolean bool = state2.accOn;
        List lines;
        // The first check writes a single startup summary. Later checks list only what changed:
        // car state, card flag, and cards and USB devices added or removed.
        if (previous == null) {
            String carState = DiagnosticsUtil.describeState(bool);
            String flag = str != null ? str : unavailable;
            String mountedText = DiagnosticsUtil.describeSet(mounted);
            String usbText = DiagnosticsUtil.describeSet(usb);
            lines = Lines.listOf(Strings.builderOf("Strike started: car ", carState, ", BYD card flag ", flag, ", cards mounted: ").append(mountedText)
                    .append(", USB devices: ").append(usbText).toString());
        } else {
            String str2 = previous.cardFlag;
            ArrayList arrayList = new ArrayList();
            if (!Intrinsics.areEqual(bool, previous.accOn)) {
                arrayList.add("car ".concat(DiagnosticsUtil.describeState(bool)));
            }
            if (!Intrinsics.areEqual(str, str2)) {
                StringBuilder sb = new StringBuilder("BYD card flag ");
                sb.append(str2 == null ? "unavailable" : str2);
                sb.append(" to ");
                if (str == null) {
                    to = unavailable;
                } else {
                    to = str;
                }
                sb.append(to);
                String string = sb.toString();
                arrayList.add(string);
            }
            CollectionAppender.addAll(arrayList, DiagnosticsUtil.diffSets("card", "mounted", "unmounted", previous.mounted, mounted));
            CollectionAppender.addAll(arrayList, DiagnosticsUtil.diffSets("USB device", "appeared", "gone", previous.usb, usb));
            lines = arrayList;
        }
        if (!lines.isEmpty()) {
            String strT = Joiner.joinToString(lines, "; ", null, null, null, 62);
            append(strT, EmptyLists.EMPTY);
            // Every non-empty report is written, but paging is skipped for a first check with the
            // car on and for a change of car state alone.
            if (previous == null) {
                if (Intrinsics.areEqual(state2.accOn, Boolean.TRUE)) {
                    return;
                }
            } else if (new StorageState(state2.accOn, previous.cardFlag, previous.mounted, previous.usb).equals(state2)) {
                // only the car state changed
                return;
            }
            alert(strT);
        }
    }

    /**
     * Writes a closing line with the time since the first failure and the failed-check count; it
     * is never paged, and it does nothing for a source with no open failure.
     */
    public final void reportRecovered(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        DetailRecord detailRecord;
        synchronized (this.lock) {
            detailRecord = (DetailRecord) this.failures.remove(source);
        }
        if (detailRecord == null) {
            return;
        }
        append(source + " passed its check again after " + MapUtils.formatDuration(((Number) this.clock.get()).longValue() - detailRecord.startMs) + " and " + detailRecord.count
                + " failed checks", EmptyLists.EMPTY);
    }

    public final void reportEvent(String source, String message) {
        Intrinsics.checkNotNullParameter(source, "source");
        append(source + ": " + message, EmptyLists.EMPTY);
    }

    // A line without extra detail, as the daemon's event log is written.
    public final void append(String text) {
        append(text, EmptyLists.EMPTY);
    }

    public final void append(String text, List extraDetail) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; the time comes
        // from the injected clock.
        String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(((Number) this.clock.get()).longValue()));
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append("  ");
        sb.append(text);
        sb.append('\n');
        for (String line : (List<String>) extraDetail) {
            sb.append("    ");
            // Each extra detail line is indented four spaces and shortened by truncate with limit
            // 400.
            sb.append(textutil.Strings.truncate(400, line));
            sb.append('\n');
        }
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        synchronized (this.fileLock) {
            try {
                FileIo.appendText(this.traceFile, string);
                // Once the file passes 524288 bytes, it is rewritten with only the tail that
                // DiagnosticsUtil.tailLines keeps for a limit of 393216.
                if (this.traceFile.length() > 524288L) {
                    File file = this.traceFile;
                    FileIo.writeText(file, DiagnosticsUtil.tailLines(393216, FileIo.readText(file, Charsets.UTF_8)));
                }
                this.traceFailed = false;
            } catch (IOException e) {
                if (!this.traceFailed) {
                    String message = "could not keep the storage trace: " + e.getMessage();
                    Intrinsics.checkNotNullParameter(message, "message");
                    String str3 = System.currentTimeMillis() + " warn Storage " + message;
                    System.out.println((Object) str3);
                    System.out.flush();
                }
                this.traceFailed = true;
            }
        }
    }
}
