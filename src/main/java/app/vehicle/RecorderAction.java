/*
 * Packs many unrelated one-argument callbacks into one class. Each instance pairs a case number
 * with one captured object, and invoke casts both that object and its argument to the types the
 * chosen case expects. The cases cover recorder power claims, saved and shown recorder state,
 * replies to recorder requests, clip and event store lookups, shell command runs and a storage
 * report built from volume data and command output. Side-effect cases return Unit.INSTANCE, and
 * the other cases return a predicate result, a lookup or a report. Instances keep no mutable state
 * of their own, so shared state lives in the captured objects, whose locks cases 9, 15 and the
 * default take.
 */
package app.vehicle;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;

import com.brarobex.RecorderRecoveryService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.bridge.RemoteHub;
import app.bridge.SessionHolder;
import app.camera.CameraStream;
import app.camera.MediaRequestHandler;
import app.camera.PowerState;
import app.camera.PreviewSession;
import app.camera.TurnCamera;
import app.device.CameraVersion;
import app.device2.FileLockHolder;
import app.device2.ReportBody;
import app.device2.UsbReaderInfo;
import app.device2.VehicleNotification;
import app.dispatch.PlayerCommand;
import app.events.EventStore;
import app.events.SurveillanceSettings;
import app.report.CommandOutput;
import app.report.DeviceDumpTask;
import app.report.TrimRef;
import app.report.DumpParsers;
import app.report.FileRecord;
import app.report.LogEntry;
import app.report.ReportHelpers;
import app.report.ReportSection;
import app.report.ShellRunner;
import app.storage.CameraEntry;
import app.storage.ClipRecorder2;
import app.storage.FileClipStore;
import app.storage.FileStore;
import app.storage.FolderPruner;
import app.storage.StorageCardsKt;
import app.strike2.CarClient;
import app.strike2.NotificationQueue;
import app.strike2.PeerConnectionManager;
import app.strike2.RemoteAccessSession;
import app.ui.BinaryReply;
import app.ui.ClipStreamer;
import app.ui.GuideSession;
import app.ui.OnboardingPage;
import app.ui.PendingSwap;
import app.ui.TurnController;
import app.ui.SettingsDefaults;
import app.update.UpdateSession;

import app.lang.Pair;
import kotlin.Unit;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * One-argument callback that runs one of several actions, chosen by {@link #caseId},
 * on the object held in {@link #captured}.
 */
public final class RecorderAction implements app.call.Function1 {

    /**
     * Selects the branch in invoke. Any value without its own case, negative ones included, falls
     * to the default branch, which treats the captured object as an UpdateSession.
     */
    public final int caseId;

    /**
     * Its type must match what the case for caseId casts it to; a mismatch shows up only as a
     * ClassCastException on the first invoke.
     */
    public final Object captured;

    /**
     * Nothing is checked here, so a wrong pairing of caseId and captured object fails later,
     * inside invoke.
     */
    public RecorderAction(int caseId, Object captured) {
        this.caseId = caseId;
        this.captured = captured;
    }

    /**
     * The argument is unboxed directly in the Boolean and Long cases, so a null argument there
     * throws NullPointerException instead of reaching the captured object.
     */
    @Override
    public final Object invoke(Object paramObject) {
    switch (this.caseId) {
    // Builds a readable line from the mapping function. For example, 42 with a label of "12 V"
    // gives "raw 42, Strike reads 12 V", and a null label prints "no usable value". A non-number
    // is reported without calling the function.
    case 0: {
        Function1 m = (Function1) this.captured;
        if (!(paramObject instanceof Number)) {
            return "raw " + paramObject + ", not a number";
        }
        String label = (String) m.invoke(paramObject);
        if (label == null) {
            label = "no usable value";
        }
        return "raw " + paramObject + ", Strike reads " + label;
    }
    case 1: {
        // The Boolean is cast and unboxed but its value is dropped, so true and false both run the
        // captured action. Only a non-Boolean or null argument stops it, by throwing.
        Function0 s = (Function0) this.captured;
        ((java.lang.Boolean) paramObject).booleanValue();
        s.invoke();
        return Unit.INSTANCE;
    }
    case 2: {
        RecorderRecoveryService n = (RecorderRecoveryService) this.captured;
        boolean ready = (Boolean) paramObject;
        // Maps the flag onto one of two fixed status strings; no other status text comes from this
        // case.
        n.setStatus(ready ? "ready" : "not ready");
        return Unit.INSTANCE;
    }
    case 3: {
        SharedPreferences p = (SharedPreferences) this.captured;
        boolean value = (Boolean) paramObject;
        // commit writes synchronously and reports failure, so a lost write surfaces as an
        // exception instead of passing silently.
        if (!p.edit().putBoolean("enabled", value).commit()) {
            throw new IllegalStateException("Could not save recorder recovery state");
        }
        return Unit.INSTANCE;
    }
    case 4: {
        Ref.ObjectRef selection = (Ref.ObjectRef) this.captured;
        String it = (String) paramObject;
        r0.h_2.e(it, "it");
        // Each call overwrites the shared reference, so after several calls only the last string
        // is kept.
        selection.element = it;
        return Unit.INSTANCE;
    }
    case 5: {
        PreviewSession s = (PreviewSession) this.captured;
        String line = (String) paramObject;
        r0.h_2.e(line, "line");
        PowerState state = null;
        // The suspend test runs first, so a line that passes both tests is treated as SUSPEND. A
        // line that passes neither leaves state null and the host is not called.
        if (x0.l_2.D(line, "AIS_PM_SUSPEND", false)) {
            state = PowerState.SUSPEND;
        } else if (x0.l_2.D(line, "AIS_PM_RESUME", false)) {
            state = PowerState.RESUME;
        }
        if (state != null) {
            s.host.onPowerState(state);
        }
        return Unit.INSTANCE;
    }
    case 6: {
        CameraStream cam = (CameraStream) this.captured;
        CameraStream it = (CameraStream) paramObject;
        // The comparison result is boxed because invoke must return an Object.
        return Boolean.valueOf(r0.h_2.a(it.streamName, cam.streamName));
    }
    case 7: {
        TurnCamera a = (TurnCamera) this.captured;
        String it = (String) paramObject;
        r0.h_2.e(it, "it");
        // The refusal reason is fixed text; only the camera identifier comes from the argument.
        a.refuse(it, "Off for this drive because the car's screen would not show it");
        return Unit.INSTANCE;
    }
    case 8: {
        NotificationQueue q = (NotificationQueue) this.captured;
        VehicleNotification event = (VehicleNotification) paramObject;
        r0.h_2.e(event, "event");
        String vehicle = event.vehicleId;
        String type = event.type;
        long createdAtMs = event.createdAtMs;
        // Only timestamps between 1 ms and the end of year 9999 are passed on
        try {
        // A timestamp of 0 or a negative one is sent as null instead of as a value. The trailing
        // arguments are passed through unchanged.
        return NotificationQueue.writeEvent$default(q, vehicle, type,
                1L <= createdAtMs && createdAtMs < 253402300800000L ? Long.valueOf(createdAtMs) : null,
                null, null, 24);
        } catch (IOException e) {
            // A write failure reaches the caller unchanged, as the Kotlin original let it.
            throw RecorderAction.<RuntimeException>rethrow(e);
        }
    }
    case 9: {
        PowerManager.WakeLock lock = (PowerManager.WakeLock) this.captured;
        // The wake lock is taken first and with the timeout from the argument, so it lapses on its
        // own even when the claim below fails and an exception is thrown.
        lock.acquire(((Long) paramObject).longValue());
        boolean claimed = false;
        ReportBody reportBody = ReportBody.INSTANCE;
        // The claim runs under the ReportBody monitor, so two callers cannot both see the lock as
        // free and then both set up the parked state.
        synchronized (reportBody) {
            FileLockHolder folders = ReportBody.lock;
            // An already-held lock counts as claimed without touching the parked version or
            // refreshing anything.
            if (folders.isHeld()) {
                claimed = true;
            } else {
                try {
                    if (folders.tryAcquire(ReportBody.platform().ordinal())) {
                        EnumEntries versions = CameraVersion.entries;
                        Number parkedPlatform = folders.parkedPlatform;
                        // The parked platform number is used as an index into the CameraVersion
                        // entries, so it has to be present once tryAcquire succeeds.
                        if (parkedPlatform == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        ReportBody.parkedVersion = (CameraVersion) versions.get(parkedPlatform.intValue());
                        // The power, status and notification refreshes run only before ReportBody
                        // has started; afterwards just the parked version is updated.
                        if (!ReportBody.started) {
                            ReportBody.surveillanceOff = !SurveillanceSettings.isEnabled();
                            ReportBody.updatePowerState();
                            ReportBody.updateStatus();
                            ReportBody.updateNotification();
                        }
                        claimed = true;
                    }
                } catch (IOException unusable) {}
            }
        }
        // claimed stays false when tryAcquire returns false or throws IOException, and both
        // outcomes become this one exception.
        if (!claimed) {
            throw new IllegalStateException("Could not claim parked power for recorder recovery");
        }
        return Unit.INSTANCE;
    }
    case 10: {
        Handler handler = (Handler) this.captured;
        Runnable it = (Runnable) paramObject;
        r0.h_2.e(it, "it");
        if (!handler.post(it)) {
            throw new IllegalStateException("Recorder power worker has stopped");
        }
        return Unit.INSTANCE;
    }
    case 11: {
        PendingSwap reset = (PendingSwap) this.captured;
        TurnController r = (TurnController) paramObject;
        r0.h_2.e(r, "reply");
        // done is set for every reply, even a failed one. The follow-up runs only for a
        // BinaryReply in the 200 to 299 range, so 204 runs it and 304 does not.
        reset.done = true;
        if ((r instanceof BinaryReply) && 200 <= ((BinaryReply) r).status && ((BinaryReply) r).status < 300) {
            reset.next.invoke();
        }
        return Unit.INSTANCE;
    }
    case 12: {
        GuideSession session = (GuideSession) this.captured;
        TurnController r = (TurnController) paramObject;
        r0.h_2.e(r, "reply");
        // Only an exact 200 counts as started, and anything else clears the recording flag. The
        // panel is refreshed afterwards in both outcomes when one is attached.
        if (!(r instanceof BinaryReply) || ((BinaryReply) r).status != 200) {
            session.recording = false;
            session.report("Could not start the recorder");
        }
        OnboardingPage p = session.panel;
        if (p != null) {
            p.updateState(SettingsDefaults.toServiceState((String) session.source.invoke(), session.recording));
        }
        return Unit.INSTANCE;
    }
    case 13: {
        Map map = (Map) this.captured;
        x0.f_2 m = (x0.f_2) paramObject;
        r0.h_2.e(m, "match");
        // The first capture group is the map key. A missing key or a null value falls back to
        // m.c(), and any other value is used through toString.
        Object value = map.get(((e0.c0_2) m.a()).get(1));
        String text = value == null ? null : value.toString();
        return text == null ? m.c() : text;
    }
    case 14: {
        StringBuffer buffer = (StringBuffer) this.captured;
        String line = (String) paramObject;
        r0.h_2.e(line, "it");
        // StringBuffer is synchronized, so lines appended from several threads are not interleaved
        // within a line.
        buffer.append(line).append('\n');
        return Unit.INSTANCE;
    }
    case 15: {
        RemoteAccessSession session = (RemoteAccessSession) this.captured;
        String reason = (String) paramObject;
        r0.h_2.e(reason, "message");
        ((PeerConnectionManager) session.dependency).close();
        ((CarClient) session.state).close();
        Function1 callback;
        // The listener is read under the same lock that records the reason and is invoked after
        // the lock is released, so the callback does not run while holding session.process.
        synchronized (session.process) {
            session.pending = reason;
            callback = session.listener;
        }
        if (callback != null) {
            callback.invoke(reason);
        }
        return Unit.INSTANCE;
    }
    case 16: {
        FileClipStore store = (FileClipStore) this.captured;
        File it = (File) paramObject;
        r0.h_2.e(it, "it");
        FileStore fileStore = store.fileStore;
        String name = it.getName();
        r0.h_2.d(name, "getName(...)");
        // Only the file name is used for the identity; the directory part of the path plays no
        // role.
        return fileStore.getIdentity(name);
    }
    case 17: {
        FolderPruner folders = (FolderPruner) this.captured;
        File dir = (File) paramObject;
        r0.h_2.e(dir, "it");
        // Each directory gets its own recorder, and all of them share the captured pruner.
        return new ClipRecorder2(dir, folders);
    }
    case 18: {
        SessionHolder at = (SessionHolder) this.captured;
        // A null reply reads as not ready, as does a reply without a "ready" field.
        JSONObject d = (JSONObject) at.exchange(new PlayerCommand(3, at, ((java.lang.Boolean) paramObject).booleanValue()));
        return d != null ? d.optBoolean("ready") : false;
    }
    case 19: {
        // Builds the storage report: volume snapshot, card type and USB state
        RemoteHub hub = (RemoteHub) this.captured;
        Function1 read = (Function1) paramObject;
        r0.h_2.e(read, "read");
        // The report is a list of label and value pairs in a fixed order: measuring state,
        // revision, volumes, card type, then the two command readings.
        LruStore snapshot = hub.logger.snapshot();
        List<Pair<String, String>> lines = new ArrayList<Pair<String, String>>();
        Map<String, CameraEntry> volumes = (Map) snapshot.store;
        lines.add(new Pair<String, String>("Still measuring", snapshot.flag ? "yes" : "no"));
        lines.add(new Pair<String, String>("Volume list revision", String.valueOf(snapshot.timestamp)));
        // The "none offered" row appears only for an empty map; otherwise each volume gets its own
        // row below.
        if (volumes.isEmpty()) {
            lines.add(new Pair<String, String>("Volumes", "none offered"));
        }
        Iterator<Map.Entry<String, CameraEntry>> mapper = volumes.entrySet().iterator();
        while (mapper.hasNext()) {
            Map.Entry<String, CameraEntry> entry = mapper.next();
            String str = entry.getKey();
            CameraEntry card = entry.getValue();
            String p = n0.c_2.r(card.root);
            String name = StorageCardsKt.cardUuidFromPath(p);
            // A card that yields no UUID from its path is described as not a removable card.
            String device = name == null ? null : UsbReaderInfo.describeUsbReader(name);
            lines.add(new Pair<String, String>("Volume " + str, p + ", " + card.freeMb + " of "
                    + card.totalMb + " MB free, " + (device != null ? device : "not a removable card")));
        }
        // The read function may return null, and the card type then stays "could not be read".
        String lsblk = (String) read.invoke(DumpParsers.timedCommand(8, "dumpsys mount",
                " | grep -E 'DiskInfo\\{|flags=|^ *type=|path=/storage/'"));
        String disc = "could not be read";
        if (lsblk != null) {
            // Disk id -> description of the disk behind it
            Map<String, String> devices = new HashMap<String, String>();
            // Collects one row per storage path whose disk was described earlier in the same
            // output, so order in the dump matters.
            List<String> carriedBy = new ArrayList<String>();
            Function1 cleaner = TrimRef.TRIM;
            Iterator linesSeq = x0.l_2.Q(lsblk).iterator();
            String vfatDisk = null;
            String card2 = null;
            while (linesSeq.hasNext()) {
                String line = (String) cleaner.invoke(linesSeq.next());
                x0.f_2 diskMatch = DumpParsers.diskInfoPattern.b(line);
                if (diskMatch != null) {
                    // The latest disk line sets the current disk id, and each following flags line
                    // is attributed to it.
                    vfatDisk = (String) ((e0.c0_2) diskMatch.a()).get(1);
                }
                x0.f_2 flagsMatch = DumpParsers.diskFlagsPattern.b(line);
                if (flagsMatch != null && vfatDisk != null) {
                    List flags = x0.l_2.b0((CharSequence) ((e0.c0_2) flagsMatch.a()).get(1), new char[]{'|'}, 0, 6);
                    // An SD flag wins over USB. With neither flag the raw flag text is lowercased
                    // and " disk" is added.
                    String vendor = flags.contains("SD") ? "SD card slot" : (flags.contains("USB")
                            ? "USB disk"
                            : ((String) ((e0.c0_2) flagsMatch.a()).get(1)).toLowerCase(Locale.US).concat(" disk"));
                    String encrypted = x0.l_2.n0((String) ((e0.c0_2) flagsMatch.a()).get(3)).toString();
                    String note = !encrypted.isEmpty() ? " ".concat(encrypted) : "";
                    // Sizes are shown in decimal gigabytes
                    long bytes = Long.parseLong((String) ((e0.c0_2) flagsMatch.a()).get(2));
                    // At 10^10 bytes or more the integer division truncates, so 31914983424 bytes
                    // shows "31". Below that one decimal is kept, so 8000000000 shows "8.0".
                    String GB = 10000000000L <= bytes ? String.valueOf(bytes / 1000000000) :
                        String.format(Locale.US, "%.1f", new Object[]{bytes / 1e9});
                    devices.put(vfatDisk, vendor + note + ", " + GB + " GB");
                }
                // Each type line resets the current disk id, to null when the id pattern does not
                // match, so a path line after it is matched only to that disk.
                if (x0.t_2.B(line, "type=", false)) {
                    x0.f_2 ID_TYPE = DumpParsers.diskIdPattern.b(line);
                    card2 = ID_TYPE != null ? (String) ((e0.c0_2) ID_TYPE.a()).get(1) : null;
                }
                x0.f_2 path = DumpParsers.diskPathPattern.b(line);
                if (path != null && card2 != null) {
                    String disc2 = devices.get(card2);
                    if (disc2 != null) {
                        String carries = (String) ((e0.c0_2) path.a()).get(2);
                        // An empty name counts as no name, so the "the car names it" suffix is
                        // left off.
                        carries = carries.isEmpty() ? null : carries;
                        String info = carries != null ? "; the car names it ".concat(carries) : "";
                        carriedBy.add(((e0.c0_2) path.a()).get(1) + ": " + disc2 + info);
                    }
                }
            }
            String found = null;
            // This second scan runs over the same command output and stops at the first line that
            // passes the pattern test.
            Iterator cardLines = x0.l_2.R(lsblk).iterator();
            while (cardLines.hasNext()) {
                String candidate = (String) cardLines.next();
                if (DumpParsers.noAnswerLinePattern.e(x0.l_2.n0(candidate).toString())) {
                    found = candidate;
                    break;
                }
            }
            // A line that matches noAnswerLinePattern takes priority over the assembled disk list.
            // If neither gives anything, an em dash is shown.
            if (found != null) {
                disc = x0.l_2.n0(found).toString();
            } else {
                disc = e0.m_2.T(carriedBy, "\n", null, null, null, 62);
                if (disc.length() == 0) {
                    disc = "\u2014";
                }
            }
        }
        lines.add(new Pair<String, String>("Card type", disc));
        // The USB and MANAGE_USB commands go through the same read function, and each missing or
        // unsummarized result is shown as "could not be read".
        for (Pair<String, String> reading : (List<Pair<String, String>>) e0.n_2.w(new Pair[]{new Pair<String, String>("USB devices",
                "timeout -s KILL 5 sh -c 'for d in /sys/bus/usb/devices/*-*; do [ -f $d/idVendor ] || continue; "
                        + "v=$(cat $d/idVendor 2>/dev/null) || { hidden=1; continue; }; shown=1; "
                        + "echo \"${d##*/} $v:$(cat $d/idProduct) class $(cat $d/bDeviceClass) speed $(cat $d/speed)\"; "
                        + "done; [ -z \"$shown\" ] && [ -n \"$hidden\" ] && echo \"not readable by the shell on this car\"'; true"),
        new Pair<String, String>("Shell holds MANAGE_USB",
                DumpParsers.timedCommand(5, "dumpsys package com.android.shell", " | grep -c 'MANAGE_USB.*granted=true'"))})) {
            String name = reading.getFirst();
            String read2 = (String) read.invoke(reading.getSecond());
            String summary = read2 != null ? DumpParsers.summarizeSection(name, read2) : null;
            lines.add(new Pair<String, String>(name, summary != null ? summary : "could not be read"));
        }
        return lines;
    }
    case 20: {
        ShellRunner r = (ShellRunner) this.captured;
        String command = (String) paramObject;
        r0.h_2.e(command, "command");
        // A shell runner starts sh -c itself, while other runners use their own runCommand. Both
        // are given the same 15000 value.
        CommandOutput output = r.isShell
                ? ReportHelpers.runCommand(e0.n_2.w(new String[]{"sh", "-c", command}), 15000L, r.starter, 16777216)
                : r.runCommand(15000L, command);
        // A non-null label means the output is not returned; callers get null and cannot tell why.
        return output.label != null ? null : output.output;
    }
    case 21: {
        MediaRequestHandler h = (MediaRequestHandler) this.captured;
        String it = (String) paramObject;
        r0.h_2.e(it, "it");
        FileRecord root = h.findRoot(it);
        // When no root is found the entry is reported as absent.
        return root != null ? ((FileClipStore) root.source).containsEntry(it) : false;
    }
    case 22: {
        ClipStreamer str = (ClipStreamer) this.captured;
        String it = (String) paramObject;
        r0.h_2.e(it, "it");
        FileRecord root = str.findSource(it);
        // The lookup goes through the event store instead of the clip store, and a missing source
        // again gives false.
        return root != null ? ((EventStore) root.source).containsEntry(it) : false;
    }
    case 23: {
        CopyOnWriteArrayList c = (CopyOnWriteArrayList) this.captured;
        ReportSection section = (ReportSection) paramObject;
        r0.h_2.e(section, "$this$section");
        // The work is handed to runGuarded under the section name, with Unit.INSTANCE as the value
        // it is given alongside.
        return section.runGuarded("Screens system", Unit.INSTANCE, new DeviceDumpTask(section, c, 1));
    }
    case 24: {
        // True while the entry is at most a minute newer than the captured one
        LogEntry e = (LogEntry) this.captured;
        LogEntry it = (LogEntry) paramObject;
        r0.h_2.e(it, "it");
        // Only newer entries are bounded. An entry older than the captured one gives a negative
        // difference and is also accepted, so with a captured 10000, an entry at 70000 passes, one
        // at 70001 fails and one at 5000 passes.
        return it.timestamp - e.timestamp <= 60000L;
    }
    case 25: {
        EventStore store = (EventStore) this.captured;
        File it = (File) paramObject;
        r0.h_2.e(it, "it");
        FileStore fileStore = store.storage;
        String name = it.getName();
        r0.h_2.d(name, "getName(...)");
        return fileStore.getIdentity(name);
    }
    default: {
        UpdateSession session = (UpdateSession) this.captured;
        long at = (Long) paramObject;
        // The byte count is written under the session's monitor, so readers that take the same
        // lock see a complete value.
        synchronized (session) {
            session.downloadedBytes = at;
        }
        return Unit.INSTANCE;
    }
    }
    }

    /**
     * The cast to T is unchecked and erased, so the checked exception passed in is thrown as
     * itself without being wrapped. The RuntimeException return type lets call sites write throw,
     * which ends their branch.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** invoke(value) under the name DeferredCall and HubState call it by, for the kinds that take a Boolean. */
    public final void update(boolean value) {
        // Boxing never yields null, so the Boolean cases cannot fail on unboxing here. A caseId
        // whose case expects another type still throws ClassCastException.
        invoke(Boolean.valueOf(value));
    }
}
