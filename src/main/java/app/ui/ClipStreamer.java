/*
 * Streams stored event video as HTTP responses with optional byte ranges, taking the file from a
 * recording event store or a surveillance state store. Without a stamp key, serve sends the file
 * as is. With a key, it checks the key against a per-file stamp, and on a miss falls back to the
 * merged index built by buildSurveillanceState, whose digest surveillanceKey computes. Both paths
 * read the LruStore settings: its flag blocks keyed requests with 503, and its timestamp feeds
 * every key. A second constructor reuses the same fields to hold the views of a toggle row, which
 * updateBackground paints.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u0.ByteRange;

import app.bridge.ClipRecord;
import app.bridge.FileStamp;
import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.bridge.ResponseFactory;
import app.dispatch.RouteDispatcher;
import app.events.EventStore;
import app.functions.Intrinsics;
import app.report.Durations;
import app.report.EventRecord;
import app.report.FileRecord;
import app.report.PendingValue;
import app.report.PhoneClipStampFunction;
import app.report.ProbeResult;
import app.report.ReopenLimits;
import app.report.ShelfIdentityRef;
import app.storage.CameraEntry;
import app.storage.ClipIdentity;
import app.storage.PathUtils;
import app.storage.StorageCallbacks;
import app.storage.StorageRegistry;
import app.strike.EmptyLists;
import app.strike.ListBuilder;
import app.strike.MapUtils;
import app.strike.StrikeUtilsKt;
import app.strike2.NetUtils;
import app.vehicle.LayerController;
import app.vehicle.LruStore;

public final class ClipStreamer {
    /**
     * Selected state of the toggle row for updateBackground. In the streaming role it is also an
     * input to surveillanceKey, so changing it changes the expected key.
     */
    public boolean enabled;
    public final Object recordingIndex;
    public final Object eventIndex;
    /**
     * Recording FileRecord built from the camera's events folder, or null when the camera id has
     * no entry. In the view role it holds the check ImageView.
     */
    public final Object recordingStore;
    /**
     * Surveillance FileRecord over the state folder when one was given. In the view role it holds
     * the owning PageViews.
     */
    public final Object surveillanceStore;
    /**
     * LruStore whose flag and timestamp are read by serve and the key builders. In the view role
     * it holds the outer frame.
     */
    public final Object settings;
    /**
     * Camera id string used in responses and keys. In the view role it is the toggle FrameLayout
     * whose background updateBackground replaces.
     */
    public final Object cameraId;

    public ClipStreamer(LruStore builder, String cameraId,
                        File stateView, boolean enabled,
                        RouteDispatcher recordingIndex, RouteDispatcher eventIndex) {
        Object recording;
        Object surveillance;

        recording = null;
        surveillance = null;
        this.settings = builder;
        this.cameraId = cameraId;
        this.enabled = enabled;
        this.recordingIndex = recordingIndex;
        this.eventIndex = eventIndex;
        // Looks the camera up in the builder's map. With no entry, recordingStore stays null, so
        // findSource skips it and buildEventsJson reports no recording store.
        CameraEntry entry = (CameraEntry) ((Map) builder.store).get(cameraId);
        if (entry != null) {
            File eventsDir;
            String normalizedFile;

            eventsDir = StrikeUtilsKt.eventsDir(entry);
            // The FileRecord pairs an EventStore over the entry's events folder with the entry
            // root, path-normalized, as its file.
            normalizedFile = PathUtils.normalizePath(entry.root.getPath());
            recording = new FileRecord(new EventStore(eventsDir), new File(normalizedFile));
        }
        this.recordingStore = recording;
        // Without a state folder there is no surveillance store, and only the recording store can
        // supply clips.
        if (stateView != null) {
            surveillance = MapUtils.recordFor(new EventStore(stateView), stateView);
        }
        this.surveillanceStore = surveillance;
    }

    /**
     * Returns 200 for a whole file and 206 for a parsed range. It returns 404 when the event or
     * its file is missing, 409 when a key does not match, and 503 while indexes load or state is
     * not usable. A keyed request passes up to three checks in order: stored identity, per-file
     * stamp, then the surveillance state.
     */
    public HttpResponse serve(String eventId, String rangeHeader, String stampKey) {
        String shape;
        LruStore store;
        boolean pending;
        FileRecord source;
        EventStore events;
        File videoFile;
        File sourceFile;
        ShelfIdentityRef service;
        PhoneClipStampFunction resolver;
        FileStamp stamp;
        ClipIdentity phoneStamp;
        FileStamp filestamp;

        shape = (String) cameraId;
        store = (LruStore) settings;
        pending = store.flag;
        Intrinsics.e(eventId, "id");
        // A keyed request is refused with 503 while the settings flag is set, before any file
        // lookup.
        if (stampKey != null && pending) {
            return NetUtils.pendingResponse(503);
        }
        source = findSource(eventId);
        // When no store holds the event, the reply comes from MapUtils.fallbackResponse for this
        // camera rather than a plain 404.
        if (source == null) {
            return MapUtils.fallbackResponse(store, shape);
        }
        events = (EventStore) source.source;
        videoFile = events.videoFile(eventId);
        if (videoFile == null) {
            return ResponseFactory.notFound();
        }
        sourceFile = source.file;
        service = ShelfIdentityRef.SHELF_IDENTITY;
        resolver = PhoneClipStampFunction.PHONE_CLIP_STAMP;
        // Without a key no identity or stamp is checked, so the clip carries no identity and a
        // null stamp.
        if (stampKey == null) {
            long fileSize = StorageRegistry.sizeOf(videoFile);
            ByteRange range = HttpUtils.parseByteRange(fileSize, rangeHeader);
            // A null range means no usable range header, so the whole file is sent from offset 0.
            if (range == null) {
                ClipRecord clip = new ClipRecord(videoFile, 0L, fileSize, fileSize, sourceFile, null);
                clip.stamp = null;
                return new HttpResponse(200, "video/mp4", null, clip, null, 20);
            }
            long start = range.start;
            long end = range.end;
            // Offset is range.end and length is range.start − range.end + 1. For example, end 100
            // and start 199 give a 100-byte clip starting at byte 100 of the file.
            ClipRecord clip = new ClipRecord(videoFile, end, start - end + 1L, fileSize, sourceFile, null);
            clip.stamp = null;
            return new HttpResponse(206, "video/mp4", null, clip, null, 20);
        }
        stamp = null;
        if (pending) {
            return NetUtils.pendingResponse(503);
        }
        // SHELF_IDENTITY yields the file's ClipIdentity, which is later handed to PHONE_CLIP_STAMP
        // to get the FileStamp the key is built from.
        phoneStamp = (ClipIdentity) service.apply2(videoFile);
        if (phoneStamp == null) {
            // No stored identity: verify the key against the surveillance state.
            ProbeResult state = buildSurveillanceState();
            // A null state means an index is still loading, so the reply is 503, the same as for
            // the pending flag.
            if (state == null) {
                return NetUtils.pendingResponse(503);
            }
            if (!state.ok) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            EventRecord match = null;
            // Linear search over the merged items for the first event with this id. The identity
            // streamed with comes from that event, not from the file.
            for (Object item : state.items) {
                if (Intrinsics.a(((EventRecord) item).event.id, eventId)) {
                    match = (EventRecord) item;
                    break;
                }
            }
            if (match == null) {
                return ResponseFactory.notFound();
            }
            ClipIdentity identity = match.event.identity;
            if (identity == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            // A key equal to the digest of the whole state is accepted as is, and the stamp stays
            // null. Otherwise the key must equal one built from a fresh stamp of the event's file,
            // or the reply is 409.
            if (!stampKey.equals(surveillanceKey(state))) {
                File stateFile = events.videoFile(eventId);
                if (stateFile == null) {
                    return ResponseFactory.notFound();
                }
                stamp = Durations.stampFor(stateFile, identity);
                if (stamp == null) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                }
                // This key uses the event id, whereas the stamp path at the end of serve uses the
                // file name.
                if (!stampKey.equals(Durations.buildKey("surveillance", shape, store.timestamp, sourceFile, eventId, stamp))) {
                    return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
                }
            }
            // Sizes come from the file on disk here, whereas the stamp-matched path below uses the
            // stamp's size.
            long fileSize = StorageRegistry.sizeOf(videoFile);
            ByteRange range = HttpUtils.parseByteRange(fileSize, rangeHeader);
            if (range == null) {
                ClipRecord clip = new ClipRecord(videoFile, 0L, fileSize, fileSize, sourceFile, identity);
                clip.stamp = stamp;
                return new HttpResponse(200, "video/mp4", null, clip, null, 20);
            }
            long start = range.start;
            long end = range.end;
            ClipRecord clip = new ClipRecord(videoFile, end, start - end + 1L, fileSize, sourceFile, identity);
            clip.stamp = stamp;
            return new HttpResponse(206, "video/mp4", null, clip, null, 20);
        }
        // PHONE_CLIP_STAMP turns the file and identity into a FileStamp. If none results, the same
        // surveillance-state check as above runs.
        filestamp = (FileStamp) resolver.apply(videoFile, phoneStamp);
        if (filestamp == null) {
            ProbeResult state = buildSurveillanceState();
            if (state == null) {
                return NetUtils.pendingResponse(503);
            }
            if (!state.ok) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            EventRecord match = null;
            for (Object item : state.items) {
                if (Intrinsics.a(((EventRecord) item).event.id, eventId)) {
                    match = (EventRecord) item;
                    break;
                }
            }
            if (match == null) {
                return ResponseFactory.notFound();
            }
            ClipIdentity identity = match.event.identity;
            if (identity == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            if (!stampKey.equals(surveillanceKey(state))) {
                File stateFile = events.videoFile(eventId);
                if (stateFile == null) {
                    return ResponseFactory.notFound();
                }
                stamp = Durations.stampFor(stateFile, identity);
                if (stamp == null) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                }
                if (!stampKey.equals(Durations.buildKey("surveillance", shape, store.timestamp, sourceFile, eventId, stamp))) {
                    return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
                }
            }
            long fileSize = StorageRegistry.sizeOf(videoFile);
            ByteRange range = HttpUtils.parseByteRange(fileSize, rangeHeader);
            if (range == null) {
                ClipRecord clip = new ClipRecord(videoFile, 0L, fileSize, fileSize, sourceFile, identity);
                clip.stamp = stamp;
                return new HttpResponse(200, "video/mp4", null, clip, null, 20);
            }
            long start = range.start;
            long end = range.end;
            ClipRecord clip = new ClipRecord(videoFile, end, start - end + 1L, fileSize, sourceFile, identity);
            clip.stamp = stamp;
            return new HttpResponse(206, "video/mp4", null, clip, null, 20);
        }
        long size = filestamp.size;
        long timestamp = store.timestamp;
        String name = videoFile.getName();
        Intrinsics.d(name, "getName(...)");
        // The expected key is built from the file name, the settings timestamp and the stamp. On a
        // mismatch the surveillance check runs again, and the freshly computed stamp goes into the
        // clip.
        if (!stampKey.equals(Durations.buildKey("surveillance", shape, timestamp, sourceFile, name, filestamp))) {
            ProbeResult state = buildSurveillanceState();
            if (state == null) {
                return NetUtils.pendingResponse(503);
            }
            if (!state.ok) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            EventRecord match = null;
            for (Object item : state.items) {
                if (Intrinsics.a(((EventRecord) item).event.id, eventId)) {
                    match = (EventRecord) item;
                    break;
                }
            }
            if (match == null) {
                return ResponseFactory.notFound();
            }
            ClipIdentity identity = match.event.identity;
            if (identity == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            FileStamp current;
            if (!stampKey.equals(surveillanceKey(state))) {
                File stateFile = events.videoFile(eventId);
                if (stateFile == null) {
                    return ResponseFactory.notFound();
                }
                current = Durations.stampFor(stateFile, identity);
                if (current == null) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                }
                if (!stampKey.equals(Durations.buildKey("surveillance", shape, store.timestamp, sourceFile, eventId, current))) {
                    return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
                }
            } else {
                // When the state digest matched, the clip carries no stamp.
                current = null;
            }
            long fileSize = StorageRegistry.sizeOf(videoFile);
            ByteRange range = HttpUtils.parseByteRange(fileSize, rangeHeader);
            if (range == null) {
                ClipRecord clip = new ClipRecord(videoFile, 0L, fileSize, fileSize, sourceFile, identity);
                clip.stamp = current;
                return new HttpResponse(200, "video/mp4", null, clip, null, 20);
            }
            long start = range.start;
            long end = range.end;
            ClipRecord clip = new ClipRecord(videoFile, end, start - end + 1L, fileSize, sourceFile, identity);
            clip.stamp = current;
            return new HttpResponse(206, "video/mp4", null, clip, null, 20);
        }
        // Key matched: the range is parsed against the stamp's size rather than the file's length
        // on disk, and the clip keeps the stamp and the stored identity.
        ByteRange byteRange = HttpUtils.parseByteRange(size, rangeHeader);
        long offset = byteRange != null ? byteRange.end : 0L;
        // With no range, the clip starts at 0 and spans the whole stamped size. The status follows
        // whether a range was parsed.
        long length = byteRange != null ? byteRange.start - byteRange.end + 1L : size;
        ClipRecord clip = new ClipRecord(videoFile, offset, length, filestamp.size, sourceFile, phoneStamp);
        clip.stamp = filestamp;
        return new HttpResponse(byteRange == null ? 200 : 206, "video/mp4", null, clip, null, 20);
    }

    /**
     * Checks the recording store before the surveillance store, so when both hold the event the
     * recording copy is served. Returns null when neither has a video file for the id.
     */
    public final FileRecord findSource(String eventId) {
        Intrinsics.e(eventId, "id");
        ArrayList sources = ListBuilder.arrayListOf(
                (FileRecord) recordingStore,
                (FileRecord) surveillanceStore
        );
        for (Object source : sources) {
            // A store that is not there (no volume, no events folder) holds nothing.
            if (source != null && ((EventStore) ((FileRecord) source).source).videoFile(eventId) != null) {
                return (FileRecord) source;
            }
        }
        return null;
    }

    public void updateBackground() {
        PageViews outerThis;
        View container;
        GradientDrawable background;

        // Works only in the view role, where these fields hold the owner, the toggle frame and the
        // check icon.
        outerThis = (PageViews) surveillanceStore;
        container = (FrameLayout) cameraId;
        // Selected: fill with the accent color and a corner radius of 4 dp (4 × density, e.g. 12
        // px at density 3). Unselected: transparent fill with a 2 dp stroke in the icon tint.
        if (enabled) {
            ViewFactory factory = outerThis.kit;
            background = ViewFactory.createRoundedBackground(factory, outerThis.palette.accentColor, 4.0F * factory.density, null, 4);
        } else {
            ViewFactory factory = outerThis.kit;
            background = ViewFactory.createRoundedBackground(factory, 0, 4.0F * factory.density, null, 4);
            background.setStroke(outerThis.kit.toPx(2.0F), outerThis.palette.iconTint);
        }
        // The check icon below is visible only when selected, and is removed from layout (GONE)
        // otherwise.
        container.setBackground(background);
        ((ImageView) recordingStore).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Base fields come from MapUtils.cameraJson: whether a recording store exists, the camera id,
     * the settings timestamp and the number of drivers. Then enabled, mode and the events array
     * are added. JSONObject.put can throw JSONException, which passes to the caller.
     */
    public JSONObject buildEventsJson(Set drivers, JSONArray eventsArray, boolean recorderRunning, String recordingMode) throws JSONException {
        return MapUtils.cameraJson((FileRecord) recordingStore != null, (String) cameraId, ((LruStore) settings).timestamp, drivers.size())
                .put("enabled", recorderRunning)
                .put("mode", recordingMode)
                .put("events", eventsArray);
    }

    /**
     * Asks the eventIndex dispatcher for each store's index at the current settings timestamp,
     * then merges the item lists. Returns null while either index is pending. Otherwise it returns
     * a ProbeResult with the merged items, the name set from the merge, and ok false if either
     * present state reports not ok.
     */
    public ProbeResult buildSurveillanceState() {
        long generation;
        RouteDispatcher eventSource;
        FileRecord recordingSource;
        FileRecord surveillanceSource;
        PendingValue recordingRaw;
        PendingValue surveillanceRaw;
        ProbeResult recordingState;
        List recordingItems;
        List surveillanceItems = null;
        LayerController controller;
        boolean ok = true;

        generation = ((LruStore) settings).timestamp;
        eventSource = (RouteDispatcher) eventIndex;
        recordingSource = (FileRecord) recordingStore;
        if (recordingSource != null) {
            recordingRaw = (PendingValue) eventSource.invoke(recordingSource.source, generation);
        } else {
            recordingRaw = null;
        }
        surveillanceSource = (FileRecord) surveillanceStore;
        if (surveillanceSource != null) {
            surveillanceRaw = (PendingValue) eventSource.invoke(surveillanceSource.source, generation);
        } else {
            surveillanceRaw = null;
        }
        // Either index still loading: no state yet.
        if (recordingRaw != null && recordingRaw.pending || surveillanceRaw != null && surveillanceRaw.pending) {
            return null;
        }
        // A store that is absent or has no state value contributes an empty list, so the merge
        // always receives two lists.
        if (recordingRaw != null && (recordingState = (ProbeResult) recordingRaw.value) != null) {
            recordingItems = recordingState.items;
        } else {
            recordingItems = null;
        }
        if (recordingItems == null) {
            recordingItems = EmptyLists.empty;
        }
        if (surveillanceRaw != null) {
            ProbeResult surveillanceState = (ProbeResult) surveillanceRaw.value;
            if (surveillanceState != null) {
                surveillanceItems = surveillanceState.items;
            }
        }
        controller = MapUtils.mergeLists(recordingItems, surveillanceItems != null ? surveillanceItems : EmptyLists.empty,
                new StorageCallbacks(24), new StorageCallbacks(25));
        // mergeLists returns a pair: first is the name set, second is the merged item list.
        List mergedItems = (List) controller.second;
        ProbeResult state;
        // Absent stores and null values count as ok. For example, recording ok and surveillance
        // not ok gives ok false.
        if (recordingRaw == null || (state = (ProbeResult) recordingRaw.value) == null || state.ok) {
            if (surveillanceRaw != null) {
                ProbeResult surveillanceState = (ProbeResult) surveillanceRaw.value;
                if (surveillanceState != null && !surveillanceState.ok) {
                    ok = false;
                }
            }
        } else {
            ok = false;
        }
        return new ProbeResult(mergedItems, ok, (Set) controller.first);
    }

    /**
     * Digest over the merged items and names, plus the camera id, the settings timestamp and the
     * enabled flag. serve accepts a key equal to this value without a per-file stamp.
     */
    public String surveillanceKey(ProbeResult state) {
        List items = state.items;
        Set names = state.names;
        return ReopenLimits.longLimit.computeDigest(items, (String) cameraId, ((LruStore) settings).timestamp, enabled, names);
    }

    /**
     * View-role constructor: the fields take the owner and views instead of stores. enabled is not
     * assigned here, so it keeps Java's default false and the first paint shows the unselected
     * look.
     */
    public ClipStreamer(PageViews owner, FrameLayout frame, TextView title, TextView subtitle,
                        FrameLayout toggle, ImageView check) {
        this.surveillanceStore = owner;
        this.settings = frame;
        this.recordingIndex = title;
        this.eventIndex = subtitle;
        this.cameraId = toggle;
        this.recordingStore = check;
        updateBackground();
    }
}
