/*
 * Reads event and watch clips from one folder and turns them into RecordedEvent values. buildEvent
 * takes the kind, timestamp, camera suffix and size from the file name. Through a Mapper it takes
 * the seen label, score, distance, hero camera, marks and deterrents from the clip's .json
 * sidecar. Sidecar, thumbnail and video checks go through the storage chosen in the constructor.
 * The optional ClipLister only replaces the folder scan in listing and entries.
 */
package app.events;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.camera.CameraGeometry;
import app.camera.CameraSide;
import app.call.Mapper;
import app.device.Throttle;
import app.diagnostics.SortComparator;
import app.functions.Intrinsics;
import app.report.CameraConfigSection;
import app.listing.ListResult;
import app.storage.ClipIdentity;
import app.storage.ClipLister;
import app.storage.ClipListing;
import app.storage.ClipParser;
import app.storage.Mp4Boxes;
import app.storage.DispatchTask;
import app.storage.FileEntry;
import app.storage.FileStore;
import app.storage.FolderListing;
import app.storage.LocalStorage;
import app.storage.StorageRegistry;
import app.strike.EmptyLists;
import app.strike.Groups;
import app.strike.Joiner;
import app.strike.ListSorter;
import app.strike.MapUtils;
import kotlin.text.Charsets;
import app.text.Match;
import app.text.Numbers2;
import app.text.StringUtils;
import app.text.Strings;
import app.vehicle.RemoteHandler;

public final class EventStore implements FolderListing {
    public final File root;
    public final ClipLister provider;
    public final FileStore storage;

    /**
     * Uses the directory the default storage registry resolves for root, else a LocalStorage on
     * root, so storage is never null.
     */
    public EventStore(File root, ClipLister clipLister) {
        Intrinsics.checkNotNullParameter(root, "root");
        this.root = root;
        this.provider = clipLister;
        RemoteHandler vehicleStore = StorageRegistry.defaultStorage;
        FileStore resolveDirectory = vehicleStore != null ? vehicleStore.resolveDirectory(root) : null;
        this.storage = resolveDirectory == null ? new LocalStorage(root) : resolveDirectory;
    }

    /**
     * Yields the distance only when it is one of DistanceOptions.VALID_DISTANCES; a null object or
     * any other value gives null.
     */
    public static String parseDistance(JSONObject json) {
        String distance = json != null ? json.optString("distance") : null;
        if (distance == null || !DistanceOptions.VALID_DISTANCES.contains(distance)) {
            return null;
        }
        return distance;
    }

    /**
     * Skips items that are not objects or whose seen is empty. A missing atMs reads as 0, and mask
     * 4 leaves bit 8 clear so the parsed distance is kept. No object or no marks array gives the
     * shared empty list.
     */
    public static List parseMarks(JSONObject json) {
        JSONArray markArray;
        if (json == null || (markArray = json.optJSONArray("marks")) == null) {
            return EmptyLists.EMPTY;
        }
        ArrayList arrayList = new ArrayList(markArray.length());
        int length = markArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject markJson = markArray.optJSONObject(i);
            if (markJson != null) {
                String seen = markJson.optString("seen");
                Intrinsics.checkNotNull(seen);
                if (seen.length() != 0) {
                    arrayList.add(new EventMark(markJson.optLong("atMs"), seen, parseDistance(markJson), 4));
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the set of names of the listed entries that are files, skipping the rest; duplicates
     * collapse. Callers test it for sidecars such as .json, .jpg and .mp4.new without further
     * storage calls.
     */
    public static HashSet namesMarkedDone(List files) {
        ArrayList arrayList = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((FileEntry) next).isFile) {
                arrayList.add(next);
            }
        }
        HashSet hashSet = new HashSet();
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            Object obj = arrayList.get(i);
            i++;
            hashSet.add(((FileEntry) obj).name);
        }
        return hashSet;
    }

    /**
     * camera is the name's camera-suffix group, so any suffix such as _rear skips the lookup.
     * Otherwise heroCamera must equal the label of a CameraSide that has a corner offset; if not,
     * the result is null.
     */
    public static CameraSide parseHeroCamera(String camera, JSONObject json) {
        String heroCamera = camera.length() <= 0 && json != null ? json.optString("heroCamera") : null;
        if (heroCamera != null) {
            for (CameraSide cameraSide : CameraSide.values()) {
                if (cameraSide.label.equals(heroCamera) && CameraGeometry.cornerOffset(cameraSide) != null) {
                    return cameraSide;
                }
            }
        }
        return null;
    }

    @Override
    public final boolean containsEntry(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        if (videoFile(id) != null) {
            try {
                return ((Boolean) this.storage.runExclusive(new DispatchTask(this, id, 12))).booleanValue();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final ListResult listing() {
        File root = this.root;
        ClipLister clipLister = this.provider;
        if (clipLister != null) {
            return clipLister.listClips(root, EventPatterns.EVENT_FILE_PATTERN, EventPatterns.METADATA_SUFFIXES);
        }
        return ClipListing.listClips(root, EventPatterns.EVENT_FILE_PATTERN, EventPatterns.METADATA_SUFFIXES);
    }

    @Override
    public final List entries() {
        File root = this.root;
        ClipLister clipLister = this.provider;
        if (clipLister != null) {
            return (List) clipLister.listClips(root, EventPatterns.EVENT_FILE_PATTERN, EmptyLists.EMPTY).entries;
        }
        return Mp4Boxes.listFiles(root, EventPatterns.EVENT_FILE_PATTERN);
    }

    /**
     * Finds recordings still being written. A file ending .mp4.tmp counts only if its name without
     * .tmp matches the clip pattern and its date and time parse; e.g. event_<date>_<time>.mp4.tmp
     * yields event_<date>_<time>.mp4. A null listing gives an empty list.
     */
    public final List pendingTempNames() {
        ArrayList list = this.storage.listFiles();
        if (list == null) {
            return EmptyLists.EMPTY;
        }
        ArrayList pending = new ArrayList();
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object obj = list.get(i);
            i++;
            FileEntry fileEntry = (FileEntry) obj;
            String fileName = fileEntry.name;
            String base = null;
            if (fileEntry.isFile && StringUtils.endsWith(fileName, ".mp4.tmp", false)) {
                String videoName = Strings.removeSuffix(fileName, ".tmp");
                Match matchEntire = EventPatterns.EVENT_FILE_PATTERN.matchEntire(videoName);
                if (matchEntire != null && ClipParser.parseTimestamp((String) ((Groups) matchEntire.groupValues()).get(2), (String) ((Groups) matchEntire.groupValues()).get(3)) != null) {
                    base = videoName;
                }
            }
            if (base != null) {
                pending.add(base);
            }
        }
        return pending;
    }

    /**
     * The thumbnail name is the id with .mp4 replaced by .jpg. A File under root is returned only
     * for an id matching the pattern whose .jpg storage knows.
     */
    public final File thumbnailFile(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        if (EventPatterns.EVENT_FILE_PATTERN.matchEntire(id) == null) {
            return null;
        }
        String fileName = Strings.removeSuffix(id, ".mp4").concat(".jpg");
        if (this.storage.getEntry(fileName) != null) {
            return new File(this.root, fileName);
        }
        return null;
    }

    /**
     * One storage listing feeds both the name set and the loop. Each matching name becomes an
     * event whose notified flag is whether a .jpg with the same base name was listed. Metadata is
     * loaded only when resolveDeterrents is true; otherwise seen, score and distance stay empty.
     * Names whose timestamp fails are dropped, and two or more results are sorted with
     * SortComparator(21).
     */
    public final List listEvents(boolean resolveDeterrents) {
        ArrayList<FileEntry> files = this.storage.listFiles();
        if (files == null) {
            return EmptyLists.EMPTY;
        }
        HashSet names = namesMarkedDone(files);
        ArrayList results = new ArrayList<>();
        int size = files.size();
        int i = 0;
        while (i < size) {
            Object obj = files.get(i);
            i++;
            FileEntry entry = (FileEntry) obj;
            if (EventPatterns.EVENT_FILE_PATTERN.matches((String) entry.name)) {
                RecordedEvent event = buildEvent((String) entry.name, entry.size, names.contains(Strings.removeSuffix((String) entry.name, ".mp4").concat(".jpg")), entry.identity, new DeterrentLookup(resolveDeterrents, this, names), resolveDeterrents);
                if (event != null) {
                    results.add(event);
                }
            }
        }
        if (results.size() > 1) {
            ListSorter.sortWith(results, new SortComparator(21));
        }
        return results;
    }

    /**
     * Rebuilds the event from its name, size, notified flag and identity, taking metadata from
     * json through a CameraConfigSection mapper. checkNotNull throws if the name no longer yields
     * an event.
     */
    public static RecordedEvent mergeSeen(RecordedEvent event, JSONObject json, boolean includeDeterrents) {
        Intrinsics.checkNotNullParameter(event, "event");
        RecordedEvent merged = buildEvent(event.name, event.size, event.notified, event.identity, new CameraConfigSection(json, 1), includeDeterrents);
        Intrinsics.checkNotNull(merged);
        return merged;
    }

    /**
     * The .json is read only when the listing held it, and any read or parse failure yields null.
     * If the listing has no .json but has filename.mp4.new, readMetadata asks storage for the
     * .json directly; an IOException there also yields null.
     */
    public final JSONObject loadMetadata(String filename, HashSet namesMarkedDone) {
        List<String> list = EventPatterns.METADATA_SUFFIXES;
        String str = Strings.removeSuffix(filename, ".mp4") + ".json";
        if (namesMarkedDone.contains(str)) {
            try {
                return new JSONObject(new String(this.storage.readBytes(str), Charsets.UTF_8));
            } catch (Exception e) {
                return null;
            }
        }
        if (namesMarkedDone.contains(filename + ".new")) {
            try {
                return readMetadata(filename);
            } catch (IOException e2) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null when name does not fully match or its date and time groups do not parse.
     * Otherwise the mapper's JSON, which may be null, supplies the metadata fields. The
     * timestamp's intervalMs is passed as durationMs, and its source and lastFired as date and
     * time.
     */
    public static RecordedEvent buildEvent(String name, long fileSize, boolean notified, ClipIdentity source, Mapper mapper, boolean includeDeterrents) {
        EventKind eventKind;
        Match matchEntire = EventPatterns.EVENT_FILE_PATTERN.matchEntire(name);
        if (matchEntire != null) {
            Throttle timestamp = ClipParser.parseTimestamp((String) ((Groups) matchEntire.groupValues()).get(2), (String) ((Groups) matchEntire.groupValues()).get(3));
            if (timestamp == null) {
                return null;
            }
            JSONObject loadMetadata = (JSONObject) mapper.apply(name);
            String seenText = loadMetadata != null ? loadMetadata.optString("seen") : null;
            // An empty seen counts as none, and the distance below is read only when seen is set.
            String seen = seenText == null || seenText.length() == 0 ? null : seenText;
            long timeMs = timestamp.intervalMs;
            EventKind valueOf = EventKind.valueOf(((String) ((Groups) matchEntire.groupValues()).get(1)).toUpperCase(Locale.US));
            // Score defaults to 0 when there is no metadata or no numeric score.
            float score = loadMetadata != null ? (float) loadMetadata.optDouble("score", 0.0d) : 0.0f;
            String date = (String) timestamp.source;
            String time = (String) timestamp.lastFired;
            // Group 4 is the camera suffix; without one both flags are false.
            boolean nativeCamera = Intrinsics.areEqual(((Groups) matchEntire.groupValues()).get(4), "_native");
            boolean rear = Intrinsics.areEqual(((Groups) matchEntire.groupValues()).get(4), "_rear");
            List marks = EmptyLists.EMPTY;
            // Sorted marks are folded into spans that end 500 ms after their last mark. A mark
            // extends the last span when it has the same seen label and its atMs is not after that
            // span's endMs; otherwise it opens a new span. E.g. same-label marks at 1000, 1400 and
            // 2100 give spans 1000–1900 and 2100–2600.
            if (includeDeterrents) {
                List<EventMark> parseMarks = parseMarks(loadMetadata);
                eventKind = valueOf;
                ArrayList arrayList = new ArrayList();
                Iterable sorted = Joiner.sortedWith(parseMarks, new SortComparator(23));
                Iterator it = sorted.iterator();
                while (it.hasNext()) {
                    EventMark eventMark = (EventMark) it.next();
                    MarkSpan markSpan = (MarkSpan) Joiner.lastOrNull(arrayList);
                    if (markSpan != null) {
                        String spanSeen = markSpan.seen;
                        String markSeen = eventMark.seen;
                        long atMs = eventMark.atMs;
                        if (Intrinsics.areEqual(spanSeen, markSeen) && atMs <= markSpan.endMs) {
                            // keep whichever distance is listed first in DistanceOptions.LEVELS
                            String distance = eventMark.distance;
                            // A null distance on either side yields the other one; when both are
                            // set, the lower index wins and ties keep the span's.
                            if (markSpan.distance != null) {
                                if (distance != null) {
                                    List levels = DistanceOptions.VALID_DISTANCES;
                                    if (levels.indexOf(distance) >= levels.indexOf(markSpan.distance)) {
                                        distance = markSpan.distance;
                                    }
                                } else {
                                    distance = markSpan.distance;
                                }
                            }
                            arrayList.set(arrayList.size() - 1, new MarkSpan(markSpan.startMs, atMs + 500, eventMark.seen, distance));
                            continue;
                        }
                    }
                    long startMs = eventMark.atMs;
                    arrayList.add(new MarkSpan(startMs, startMs + 500, eventMark.seen, eventMark.distance));
                }
                marks = arrayList;
            } else {
                eventKind = valueOf;
            }
            // Width and height are kept only in 2..16384; unparsable or out-of-range values become
            // null. E.g. _1x720 keeps height 720 and drops width 1.
            Integer width = Numbers2.toIntOrNull((String) ((Groups) matchEntire.groupValues()).get(5));
            if (width != null && (2 > width.intValue() || width.intValue() >= 16385)) {
                width = null;
            }
            Integer height = Numbers2.toIntOrNull((String) ((Groups) matchEntire.groupValues()).get(6));
            if (height != null && (2 > height.intValue() || height.intValue() >= 16385)) {
                height = null;
            }
            // Distance is read only when seen is set, the hero camera only when there is no camera
            // suffix, and deterrents only when includeDeterrents is true.
            return new RecordedEvent(name, timeMs, fileSize, eventKind, seen, score, date, time, marks, nativeCamera, source, rear, width, height, seen != null ? parseDistance(loadMetadata) : null, parseHeroCamera((String) ((Groups) matchEntire.groupValues()).get(4), loadMetadata), notified, includeDeterrents ? MapUtils.toList(MapUtils.deterrentsOf(loadMetadata)) : EmptyLists.EMPTY);
        }
        return null;
    }

    /**
     * Asks storage rather than a listing. A missing file, or text that is not a JSON object, gives
     * null; read errors propagate as IOException.
     */
    public final JSONObject readMetadata(String eventId) throws IOException {
        List<String> list = EventPatterns.METADATA_SUFFIXES;
        String str = Strings.removeSuffix(eventId, ".mp4") + ".json";
        if (this.storage.getEntry(str) == null) {
            return null;
        }
        byte[] bytes = this.storage.readBytes(str);
        try {
            return new JSONObject(new String(bytes, Charsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns a File under root only when id fully matches, its date and time parse, and storage
     * has exactly that name; otherwise null.
     */
    public final File videoFile(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Match matchEntire = EventPatterns.EVENT_FILE_PATTERN.matchEntire(id);
        if (matchEntire == null || ClipParser.parseTimestamp((String) ((Groups) matchEntire.groupValues()).get(2), (String) ((Groups) matchEntire.groupValues()).get(3)) == null || this.storage.getEntry(id) == null) {
            return null;
        }
        return new File(this.root, id);
    }

    /**
     * Without a ClipLister, listing and entries use the built-in scanners.
     */
    public EventStore(File root) {
        this(root, null);
    }
}
