/*
 * Maps one input object to a result, choosing among 30 branches by the kind passed to the
 * constructor. The branches split and rejoin whitespace-separated lines, test strings and command
 * lists, and forward messages to AppLog. They also format map entries, pairs, triples and match
 * elements as text, and read names and durations from clips and events. Others add power and
 * suspend commands to a report section, read settings together with their defaults, and list clips
 * or events under a storage root. Each call is independent; the only state is the kind.
 */
package app.storage;

import app.bridge.PhoneClipStorage;
import app.device.AppLog;
import app.device.SettingsStore;
import app.diagnostics.SortComparator;
import app.dispatch.LambdaAdapter;
import app.events.EventPatterns;
import app.events.EventStore;
import app.events.IndexedEvent;
import app.events.RecordedEvent;
import app.events.SurveillanceSettings;
import app.report.CameraConstants;
import app.report.EventRecord;
import app.report.ReportSection;
import app.text.Strings;
import app.vehicle.RemoteHandler;
import app.vehicle.VehicleStatus;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StorageCallbacks implements app.call.Mapper {
    /**
     * Kinds 0 to 28 each have their own case; every other value takes the default branch, which
     * lists events.
     */
    public final int kind;

    public StorageCallbacks(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply2(Object obj) {
        String format;
        switch (this.kind) {
            case 0: {
                VehicleStatus status = (VehicleStatus) obj;
                return d0.g_2.a;
            }
            case 1: {
                String line = (String) obj;
                r0.h_2.e(line, "it");
                String trimmed = x0.l_2.n0(line).toString();
                // Split the trimmed line on runs of whitespace
                Pattern pattern = Pattern.compile("\\s+");
                Matcher matcher = pattern.matcher(trimmed);
                List parts;
                // An input with no whitespace run goes whole to g1.d_2.k. Otherwise each match
                // ends one part, and the text after the last match is added after the loop, so "a
                // b c" gives a, b and c.
                if (!matcher.find()) {
                    parts = g1.d_2.k(trimmed.toString());
                } else {
                    ArrayList pieces = new ArrayList<>(10);
                    int start = 0;
                    do {
                        pieces.add(trimmed.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    pieces.add(trimmed.subSequence(start, trimmed.length()).toString());
                    parts = pieces;
                }
                return parts;
            }
            case 2: {
                List command = (List) obj;
                r0.h_2.e(command, "it");
                String str = (String) e0.m_2.P(command);
                // A null element from the list gives false instead of reaching x0.t_2.B.
                return Boolean.valueOf(str != null && x0.t_2.B(str, "public:", false));
            }
            case 3: {
                String path = (String) obj;
                r0.h_2.e(path, "it");
                return LockRegistry.isLocked(path);
            }
            case 4: {
                String it = (String) obj;
                r0.h_2.e(it, "it");
                // Cases 4, 5 and 9 forward the string to AppLog. Case 4 logs a Storage debug line,
                // case 5 a Storage warning with null as the third argument, and case 9 a Recovery
                // debug line.
                e0.j_2 buffer = AppLog.buffer;
                AppLog.debug("Storage", it);
                return d0.g_2.a;
            }
            case 5: {
                String it2 = (String) obj;
                r0.h_2.e(it2, "it");
                e0.j_2 buffer2 = AppLog.buffer;
                AppLog.warn("Storage", it2, null);
                return d0.g_2.a;
            }
            case 6: {
                String line2 = (String) obj;
                r0.h_2.e(line2, "it");
                String trimmed = x0.l_2.n0(line2).toString();
                // Split the trimmed line on runs of whitespace
                Pattern pattern = Pattern.compile("\\s+");
                Matcher matcher = pattern.matcher(trimmed);
                List parts;
                if (!matcher.find()) {
                    parts = g1.d_2.k(trimmed.toString());
                } else {
                    ArrayList pieces = new ArrayList<>(10);
                    int start = 0;
                    do {
                        pieces.add(trimmed.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    pieces.add(trimmed.subSequence(start, trimmed.length()).toString());
                    parts = pieces;
                }
                // Repeats the split of case 1, then hands the parts to e0.m_2.T together with a
                // single-space string.
                return e0.m_2.T(parts, " ", null, null, null, 62);
            }
            case 7: {
                String it3 = (String) obj;
                r0.h_2.e(it3, "it");
                // Tests for a non-empty string only: "" gives false, while " " gives true because
                // nothing is trimmed here.
                return Boolean.valueOf(it3.length() > 0);
            }
            case 8: {
                InputStream stream = (InputStream) obj;
                r0.h_2.e(stream, "it");
                // The cast means any InputStream that is not a FileInputStream fails with
                // ClassCastException before phoneFileStamp runs.
                return PhoneClipStorage.phoneFileStamp((FileInputStream) stream);
            }
            case 9: {
                String message = (String) obj;
                r0.h_2.e(message, "message");
                e0.j_2 buffer3 = AppLog.buffer;
                AppLog.debug("Recovery", message);
                return d0.g_2.a;
            }
            case 10: {
                x0.f_2 found = (x0.f_2) obj;
                r0.h_2.e(found, "found");
                // Element 1 of found.a() is the label, and element 2 goes through x0.s_2.r. A null
                // result adds nothing, zero adds " (does not name qcarcam)", and any other number
                // adds " (names qcarcam)". For example, "cam0" with "3" gives "cam0 (names
                // qcarcam)".
                Object str2 = ((e0.c0_2) found.a()).get(1);
                Integer value = x0.s_2.r((String) ((e0.c0_2) found.a()).get(2));
                if (value == null) {
                    format = "";
                } else {
                    format = value.intValue() != 0 ? " (names qcarcam)" : " (does not name qcarcam)";
                }
                return str2 + format;
            }
            case 11: {
                Map.Entry entry = (Map.Entry) obj;
                r0.h_2.e(entry, "it");
                Object component1 = entry.getKey();
                Object component2 = entry.getValue();
                // Cases 11 and 13 format an entry as "key (value)" or "key: value" respectively,
                // so disk=3 gives "disk (3)" or "disk: 3".
                return component1 + " (" + component2 + ")";
            }
            case 12: {
                d0.b_2 pair = (d0.b_2) obj;
                r0.h_2.e(pair, "it");
                Object component12 = pair.b;
                // pair.c must be a Number; the result is pair.b, a space, then c rendered by
                // CameraConstants.formatSeconds.
                String component22 = CameraConstants.formatSeconds(((Number) pair.c).doubleValue());
                return component12 + " " + component22;
            }
            case 13: {
                Map.Entry entry2 = (Map.Entry) obj;
                r0.h_2.e(entry2, "it");
                Object component13 = entry2.getKey();
                Object component23 = entry2.getValue();
                return component13 + ": " + component23;
            }
            case 14: {
                kotlin.Triple triple = (kotlin.Triple) obj;
                r0.h_2.e(triple, "<destruct>");
                String str3 = (String) triple.getFirst();
                Boolean bool = (Boolean) triple.getSecond();
                boolean booleanValue = (Boolean) triple.getThird();
                // The second element is tri-state. TRUE gives "registered" and null gives "not
                // checked". FALSE gives "missing while its process runs" when the third element is
                // true and "absent" when it is false. The first element and this word then go to
                // Strings.joinWith with a space.
                if (r0.h_2.a(bool, Boolean.TRUE)) {
                    format = "registered";
                } else if (bool == null) {
                    format = "not checked";
                } else if (bool.equals(Boolean.FALSE)) {
                    format = booleanValue ? "missing while its process runs" : "absent";
                } else {
                    throw new d0.a_2();
                }
                return Strings.joinWith(str3, " ", format);
            }
            case 15: {
                x0.f_2 m = (x0.f_2) obj;
                r0.h_2.e(m, "it");
                Object first = ((e0.c0_2) m.a()).get(1);
                // Case 15 pairs element 1 of the match with element 2 passed through x0.l_2.i0
                // with '/'. Case 16 returns element 1 alone.
                String last = x0.l_2.i0((String) ((e0.c0_2) m.a()).get(2), '/');
                return new d0.b_2(first, last);
            }
            case 16: {
                x0.f_2 m2 = (x0.f_2) obj;
                r0.h_2.e(m2, "it");
                return (String) ((e0.c0_2) m2.a()).get(1);
            }
            case 17: {
                String s = (String) obj;
                r0.h_2.e(s, "line");
                String trimmed = x0.l_2.n0(s).toString();
                // Split the trimmed line on runs of whitespace
                Pattern pattern = Pattern.compile("\\s+");
                Matcher matcher = pattern.matcher(trimmed);
                List line3;
                if (!matcher.find()) {
                    line3 = g1.d_2.k(trimmed.toString());
                } else {
                    ArrayList pieces = new ArrayList<>(10);
                    int start = 0;
                    do {
                        pieces.add(trimmed.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    pieces.add(trimmed.subSequence(start, trimmed.length()).toString());
                    line3 = pieces;
                }
                // Lines that split into fewer than two parts give null. Otherwise the element
                // chosen by e0.m_2.U goes through x0.l_2.i0 with '/', and a null element also
                // gives null.
                if (line3.size() < 2) {
                    line3 = null;
                }
                if (line3 == null) {
                    return null;
                }
                String str4 = (String) e0.m_2.U(line3);
                if (str4 != null) {
                    return x0.l_2.i0(str4, '/');
                }
                return null;
            }
            case 18: {
                // Cases 18, 19 and 22 to 25 each read one field: the name or durationMs of an
                // Asset, of a RecordedEvent, or of the event inside an EventRecord.
                Asset it4 = (Asset) obj;
                r0.h_2.e(it4, "it");
                return it4.name;
            }
            case 19: {
                Asset it5 = (Asset) obj;
                r0.h_2.e(it5, "it");
                return it5.durationMs;
            }
            case 20: {
                ReportSection section = (ReportSection) obj;
                r0.h_2.e(section, "$this$section");
                // Adds three entries to the section: wake-lock and suspend-blocker lines from
                // dumpsys power, the kernel's last resume reason and suspend time, and a
                // batterystats suspend history stored as suspend-history.txt. Each dumpsys call is
                // killed by timeout after 5 or 8 seconds. Output is cut to 160 or 200 columns and
                // capped by head and tail.
                section.runLabeled("Wake locks and suspend blockers", "timeout -s KILL 5 dumpsys power 2>/dev/null | grep -E 'mHalAutoSuspendModeEnabled=|mDeviceIdleMode=|mLightDeviceIdleMode=|^Wake Locks: size=|_WAKE_LOCK|^Suspend Blockers: size=|^ +PowerManagerService\\.' | cut -c1-160 | head -n 40", "not listed");
                section.runLabeled("Kernel's last wake", "for f in last_resume_reason last_suspend_time; do echo \"$f: $(cat /sys/kernel/wakeup_reasons/$f 2>&1 | head -n 3)\"; done", "—");
                ReportSection.runCommands(section, "Suspend history", "suspend-history.txt", Strings.shellCommand("Suspend history", "H=$(timeout -s KILL 8 dumpsys batterystats --history 2>/dev/null | grep -F -e wake_reason -e running -e TIME: -e START -e SHUTDOWN -e device_idle | cut -c1-200); if [ -z \"$H\" ]; then echo 'Nothing kept'; else printf '%s\\n' \"$H\" | grep -F TIME: | tail -n 20; echo 'The last 1500 lines:'; printf '%s\\n' \"$H\" | tail -n 1500; fi"), null, 24);
                return d0.g_2.a;
            }
            case 21: {
                String key = (String) obj;
                r0.h_2.e(key, "key");
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                // Keys that x0.t_2.B matches against "surveillance." take their default from
                // SurveillanceSettings, and all other keys take it from RecordingSettings. The key
                // and that default then go to SettingsStore.getString.
                if (x0.t_2.B(key, "surveillance.", false)) {
                    SurveillanceSettings surveillanceSettings = SurveillanceSettings.INSTANCE;
                    format = SurveillanceSettings.getDefault(key);
                } else {
                    format = RecordingSettings.defaultValue(key);
                }
                return SettingsStore.getString(key, format);
            }
            case 22: {
                RecordedEvent it6 = (RecordedEvent) obj;
                r0.h_2.e(it6, "it");
                return it6.name;
            }
            case 23: {
                RecordedEvent it7 = (RecordedEvent) obj;
                r0.h_2.e(it7, "it");
                return it7.durationMs;
            }
            case 24: {
                EventRecord it8 = (EventRecord) obj;
                r0.h_2.e(it8, "it");
                return it8.event.name;
            }
            case 25: {
                EventRecord it9 = (EventRecord) obj;
                r0.h_2.e(it9, "it");
                return it9.event.durationMs;
            }
            case 26: {
                Map.Entry entry3 = (Map.Entry) obj;
                r0.h_2.e(entry3, "it");
                // Key 3 with value 2 gives "MCU status 3 after wake 2x".
                return "MCU status " + entry3.getKey() + " after wake " + entry3.getValue() + 'x';
            }
            case 27: {
                File it10 = (File) obj;
                r0.h_2.e(it10, "root");
                RemoteHandler remoteHandler = StorageRegistry.defaultStorage;
                FileStore store;
                // The default remote storage is used when it is set and resolves this root; in
                // every other case a LocalStorage over the root is built.
                if (remoteHandler == null || (store = remoteHandler.resolveDirectory(it10)) == null) {
                    store = new LocalStorage(it10);
                }
                List fileEntries = store.listFiles();
                Object result;
                // A null listing returns e0.v_2.b_3 in place of a clip list.
                if (fileEntries == null) {
                    result = e0.v_2.b_3;
                } else {
                    ArrayList clipList = new ArrayList<>();
                    int size = fileEntries.size();
                    int index = 0;
                    while (index < size) {
                        Object item = fileEntries.get(index);
                        index++;
                        FileEntry fileEntry = (FileEntry) item;
                        // An entry is kept only if ClipParser.FILENAME_PATTERN accepts its name
                        // and parseClip returns an Asset for it.
                        if (ClipParser.FILENAME_PATTERN.e(fileEntry.name)) {
                            Asset parsed = ClipParser.parseClip(fileEntry.name, fileEntry.size, fileEntry.identity);
                            if (parsed != null) {
                                clipList.add(parsed);
                            }
                        }
                    }
                    // Sorting with KeyComparator(0) is skipped for zero or one clip.
                    if (clipList.size() > 1) {
                        e0.s_2.D(clipList, new KeyComparator(0));
                    }
                    result = clipList;
                }
                return result;
            }
            case 28: {
                File root = (File) obj;
                r0.h_2.e(root, "root");
                EventStore eventStore = new EventStore(root);
                List files = eventStore.storage.listFiles();
                if (files == null) {
                    files = e0.v_2.b_3;
                }
                ArrayList arrayList = new ArrayList<>();
                Iterator iterator = files.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    FileEntry fileEntry2 = (FileEntry) item;
                    // Only regular files whose names match EVENT_FILE_PATTERN are counted. That
                    // count goes into the IndexedEvent whether or not an event is built.
                    if (fileEntry2.isFile && EventPatterns.EVENT_FILE_PATTERN.e(fileEntry2.name)) {
                        arrayList.add(item);
                    }
                }
                HashSet doneMarks = EventStore.namesMarkedDone(files);
                // Files are visited in the order given by SortComparator(22). The first file that
                // buildEvent turns into an event is returned, and null stands in when none builds.
                for (FileEntry fileEntry3 : (List<FileEntry>) e0.m_2.f0(arrayList, new SortComparator(22))) {
                    String name = fileEntry3.name;
                    long size = fileEntry3.size;
                    List patterns = EventPatterns.METADATA_SUFFIXES;
                    // The third argument reports whether the name built from the clip name with
                    // ".jpg" is among the names from namesMarkedDone.
                    RecordedEvent event = EventStore.buildEvent(name, size, doneMarks.contains(x0.l_2.X(name, ".mp4").concat(".jpg")), null, new LambdaAdapter(eventStore, doneMarks, 21), true);
                    if (event != null) {
                        return new IndexedEvent(arrayList.size(), event);
                    }
                }
                return new IndexedEvent(arrayList.size(), null);
            }
            default: {
                File it11 = (File) obj;
                r0.h_2.e(it11, "root");
                // Every kind outside 0 to 28 lists the events under the root with
                // EventStore.listEvents(true).
                return new EventStore(it11).listEvents(true);
            }
        }
    }
}
