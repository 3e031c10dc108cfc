/*
 * Gathers several unrelated jobs in one class, whose five untyped fields are filled by whichever
 * constructor is used and are then cast by each method to the type it expects, so an instance only
 * works with the methods that match its constructor. invokeMethod serves clip files with optional
 * byte ranges; it uses findRoot to locate the clip and resolveSources to get the listing it needs
 * to check a signature. acquireEntry keeps up to eight per-root cursors under a lock and schedules
 * refreshes on an executor, and invalidate resets them. The other methods configure and build an
 * HTTP request, retry lazy loads at most once per 30 s, and write a file through a temporary copy.
 */
package app.camera;

import app.bridge.FileStamp;
import app.bridge.ClipRecord;
import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.bridge.ResponseFactory;
import app.bridge.ScheduledTask;
import app.call.Mapper;
import app.call.Supplier;
import app.device.AppLog;
import app.camera.ElapsedClock;
import app.device2.ProbeTask;
import app.device2.SurveillanceServer;
import app.files.Files;
import app.functions.HeadersBuilder;
import app.functions.Intrinsics;
import app.http.HeaderList;
import app.http.ReferenceStorage;
import okhttp3.RequestBody;
import app.http.RequestBuilder;
import app.httpcore.HttpSupport;
import app.dispatch.RouteDispatcher;
import app.ranges.Span;
import app.report.Durations;
import app.report.PhoneClipStampFunction;
import app.report.FileRecord;
import app.report.ShelfIdentityRef;
import app.report.CachedDigest;
import app.report.LogCursor;
import app.report.PendingValue;
import app.report.ReopenLimits;
import app.storage.Asset;
import app.storage.ClipIdentity;
import app.storage.FileClipStore;
import app.storage.FileStore;
import app.storage.LocalStorage;
import app.storage.StorageCallbacks;
import app.storage.StorageRegistry;
import app.strike.EmptyLists;
import app.strike.EmptyMaps;
import app.strike.LazyValue;
import app.strike.ListBuilder;
import app.strike.StrikeUtilsKt;
import app.strike.MapUtils;
import kotlin.text.Charsets;
import app.text.StringUtils;
import app.vehicle.LayerController;

import app.vehicle.LruStore;
import app.vehicle.RemoteHandler;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaRequestHandler {
    /**
     * Meaning depends on the constructor: a map of cursors keyed by path, a map of request tags,
     * the secondary root FileRecord, a retry time or a numeric code.
     */
    public Object entries;
    public Object method;
    public Object settings;

    /**
     * Used as the monitor by invalidate and acquireEntry, so it must be non-null there; other
     * roles keep a request body, the primary FileRecord or a lazily loaded value here.
     */
    public Object lock;

    /**
     * Holds the clock Supplier in the cursor role, the HeadersBuilder in the request role, the
     * scan dispatcher for resolveSources and a lazily loaded value for ensureInitialized.
     */
    public Object cache;

    public MediaRequestHandler(Serializable first, Object second, Object third, Object fourth, Object fifth) {
        this.settings = first;
        this.method = second;
        this.cache = third;
        this.lock = fourth;
        this.entries = fifth;
    }

    /**
     * Always answers with status 200 and carries failure in the body: jsonResponse("busy", false)
     * gives ok false with reason "busy", and a null error leaves the reason key out.
     */
    public static HttpResponse jsonResponse(String error, boolean ok) throws JSONException {
        JSONObject o = new JSONObject().put("ok", ok);
        if (error != null) {
            o.put("reason", error);
        }
        String string = o.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        byte[] bytes = string.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return new HttpResponse(200, "application/json", bytes, null, null, 24);
    }

    /**
     * Fails unless setUrl has stored a URL. Tags are copied into an unmodifiable map, so later
     * edits to the builder's tags do not reach the built request; with no tags the shared empty
     * instance is used.
     */
    public SurveillanceServer buildRequest() {
        ReferenceStorage referenceStorage = (ReferenceStorage) this.settings;
        if (referenceStorage == null) {
            throw new IllegalStateException("url == null");
        }
        String requestMethod = (String) this.method;
        HeaderList headers = ((HeadersBuilder) this.cache).build();
        RequestBody body = (RequestBody) this.lock;
        Map tags = (LinkedHashMap) this.entries;
        byte[] emptyBytes = HttpSupport.EMPTY_BYTES;
        Map immutableTags;
        if (tags.isEmpty()) {
            immutableTags = EmptyMaps.INSTANCE;
        } else {
            immutableTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
        }
        return new SurveillanceServer(referenceStorage, requestMethod, headers, body, immutableTags);
    }

    /**
     * Serves a recording. Without a signature the file is streamed as is; with one, the signature
     * has to match either the current listing or the clip's own digest.
     */
    public HttpResponse invokeMethod(String id, String range, String signature) {
        String owner = (String) this.method;
        LruStore config = (LruStore) this.settings;
        // Read once, so the busy state stays fixed for the whole request.
        boolean busy = config.flag;
        Intrinsics.checkNotNullParameter(id, "id");
        // Signed requests need a listing or a digest, so they get 503 while busy; unsigned
        // requests still go ahead.
        if (signature != null && busy) {
            return app.strike2.NetUtils.pendingResponse(503);
        }
        // The primary root wins when both roots hold the clip; a clip found in neither root is
        // answered by clipMissing.
        FileRecord record = findRoot(id);
        if (record == null) {
            return app.support.RecordingSupport.clipMissing(config, owner);
        }
        FileClipStore store = (FileClipStore) record.source;
        File file = store.clipFile(id);
        if (file == null) {
            return ResponseFactory.notFound();
        }
        File directory = record.file;
        ShelfIdentityRef identities = ShelfIdentityRef.SHELF_IDENTITY;
        PhoneClipStampFunction digests = PhoneClipStampFunction.PHONE_CLIP_STAMP;
        // With no signature nothing is verified, and the slice carries no identity or stamp.
        if (signature == null) {
            long length = StorageRegistry.sizeOf(file);
            // A null span sends the whole file with 200; otherwise last is inclusive, so first 100
            // and last 199 send 100 bytes with 206.
            Span span = HttpUtils.parseByteRange(length, range);
            if (span == null) {
                ClipRecord slice = new ClipRecord(file, 0L, length, length, directory, null);
                slice.stamp = null;
                return new HttpResponse(200, "video/mp4", null, slice, null, 20);
            }
            long last = span.last;
            long first = span.first;
            ClipRecord slice = new ClipRecord(file, first, last - first + 1L, length, directory, null);
            slice.stamp = null;
            return new HttpResponse(206, "video/mp4", null, slice, null, 20);
        }
        if (busy) {
            return app.strike2.NetUtils.pendingResponse(503);
        }
        // Three slow paths follow, each rebuilding the listing: no identity cached for the file,
        // no stamp cached for that identity, or a cached stamp whose key differs from the
        // signature. Only when all of these match does the final fast path skip the listing.
        ClipIdentity cachedIdentity = (ClipIdentity) identities.apply2(file);
        if (cachedIdentity == null) {
            LayerController listing = resolveSources();
            // A null listing means a root is still being scanned, which is answered with 503.
            if (listing == null) {
                return app.strike2.NetUtils.pendingResponse(503);
            }
            List clips = (List) listing.second;
            Iterator iterator = clips.iterator();
            Object found;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
            } while (!Intrinsics.areEqual(((Asset) found).name, id));
            Asset asset = (Asset) found;
            if (asset == null) {
                return ResponseFactory.notFound();
            }
            ClipIdentity identity = asset.identity;
            if (identity == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            CachedDigest signer = ReopenLimits.shortLimit;
            long stamp = config.timestamp;
            Object flags = listing.first;
            FileStamp digest;
            // The signature is first compared with the digest over the whole listing; a match
            // accepts the request without a per-clip stamp, so digest stays null.
            if (!signature.equals(ReopenLimits.shortLimit.computeDigest(clips, owner, stamp, false, (Set) flags))) {
                File current = store.clipFile(id);
                if (current == null) {
                    return ResponseFactory.notFound();
                }
                // Otherwise the clip's own stamp is computed from the current file and must give
                // the same key as the signature; a null stamp gives 503 and a different key gives
                // 409.
                digest = Durations.stampFor(current, identity);
                if (digest == null) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                }
                if (!signature.equals(Durations.buildKey("recording", owner, config.timestamp, directory, id, digest))) {
                    return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
                }
            } else {
                digest = null;
            }
            // Length comes from the file on disk here, while the fast path uses the cached stamp's
            // size.
            long length = StorageRegistry.sizeOf(file);
            Span span = HttpUtils.parseByteRange(length, range);
            if (span == null) {
                ClipRecord slice = new ClipRecord(file, 0L, length, length, directory, identity);
                slice.stamp = digest;
                return new HttpResponse(200, "video/mp4", null, slice, null, 20);
            }
            long last = span.last;
            long first = span.first;
            ClipRecord slice = new ClipRecord(file, first, last - first + 1L, length, directory, identity);
            slice.stamp = digest;
            return new HttpResponse(206, "video/mp4", null, slice, null, 20);
        }
        // The identity is cached but no stamp is; the block below runs the same listing check as
        // above.
        FileStamp cached = (FileStamp) digests.invoke2(file, cachedIdentity);
        if (cached == null) {
            LayerController listing = resolveSources();
            if (listing == null) {
                return app.strike2.NetUtils.pendingResponse(503);
            }
            List clips = (List) listing.second;
            Iterator iterator = clips.iterator();
            Object found;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
            } while (!Intrinsics.areEqual(((Asset) found).name, id));
            Asset asset = (Asset) found;
            if (asset == null) {
                return ResponseFactory.notFound();
            }
            ClipIdentity identity = asset.identity;
            if (identity == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            CachedDigest signer = ReopenLimits.shortLimit;
            long stamp = config.timestamp;
            Object flags = listing.first;
            FileStamp digest;
            if (!signature.equals(ReopenLimits.shortLimit.computeDigest(clips, owner, stamp, false, (Set) flags))) {
                File current = store.clipFile(id);
                if (current == null) {
                    return ResponseFactory.notFound();
                }
                digest = Durations.stampFor(current, identity);
                if (digest == null) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                }
                if (!signature.equals(Durations.buildKey("recording", owner, config.timestamp, directory, id, digest))) {
                    return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
                }
            } else {
                digest = null;
            }
            long length = StorageRegistry.sizeOf(file);
            Span span = HttpUtils.parseByteRange(length, range);
            if (span == null) {
                ClipRecord slice = new ClipRecord(file, 0L, length, length, directory, identity);
                slice.stamp = digest;
                return new HttpResponse(200, "video/mp4", null, slice, null, 20);
            }
            long last = span.last;
            long first = span.first;
            ClipRecord slice = new ClipRecord(file, first, last - first + 1L, length, directory, identity);
            slice.stamp = digest;
            return new HttpResponse(206, "video/mp4", null, slice, null, 20);
        }
        long digestLength = cached.size;
        long configStamp = config.timestamp;
        String name = file.getName();
        // When the key built from the cached stamp and the file's name does not equal the
        // signature, the listing-based check below runs instead of rejecting at once.
        if (!signature.equals(Durations.buildKey("recording", owner, configStamp, directory, name, cached))) {
            LayerController listing = resolveSources();
            if (listing == null) {
                return app.strike2.NetUtils.pendingResponse(503);
            }
            List clips = (List) listing.second;
            Iterator iterator = clips.iterator();
            Object found;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
            } while (!Intrinsics.areEqual(((Asset) found).name, id));
            Asset asset = (Asset) found;
            if (asset == null) {
                return ResponseFactory.notFound();
            }
            ClipIdentity identity = asset.identity;
            if (identity == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            CachedDigest signer = ReopenLimits.shortLimit;
            long stamp = config.timestamp;
            Object flags = listing.first;
            FileStamp digest;
            if (!signature.equals(ReopenLimits.shortLimit.computeDigest(clips, owner, stamp, false, (Set) flags))) {
                File current = store.clipFile(id);
                if (current == null) {
                    return ResponseFactory.notFound();
                }
                digest = Durations.stampFor(current, identity);
                if (digest == null) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                }
                if (!signature.equals(Durations.buildKey("recording", owner, config.timestamp, directory, id, digest))) {
                    return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
                }
            } else {
                digest = null;
            }
            long length = StorageRegistry.sizeOf(file);
            Span span = HttpUtils.parseByteRange(length, range);
            if (span == null) {
                ClipRecord slice = new ClipRecord(file, 0L, length, length, directory, identity);
                slice.stamp = digest;
                return new HttpResponse(200, "video/mp4", null, slice, null, 20);
            }
            long last = span.last;
            long first = span.first;
            ClipRecord slice = new ClipRecord(file, first, last - first + 1L, length, directory, identity);
            slice.stamp = digest;
            return new HttpResponse(206, "video/mp4", null, slice, null, 20);
        }
        // Fast path: the range is resolved against the cached size, which is also reported as the
        // total length, and the cached identity and stamp travel with the slice.
        Span span = HttpUtils.parseByteRange(digestLength, range);
        long start = span != null ? span.first : 0L;
        long count = span != null ? span.last - span.first + 1L : digestLength;
        ClipRecord slice = new ClipRecord(file, start, count, cached.size, directory, cachedIdentity);
        slice.stamp = cached;
        return new HttpResponse(span == null ? 200 : 206, "video/mp4", null, slice, null, 20);
    }

    /**
     * Resets every cursor under the lock that acquireEntry uses. With pendingTime cleared, the
     * next acquireEntry for that root sees it as stale and schedules a refresh unless one is
     * already marked; both counters advance, as they do in acquireEntry when a stamp changes.
     */
    public void invalidate() {
        synchronized (this.lock) {
            for (Object value : ((LinkedHashMap) this.entries).values()) {
                LogCursor cursor = (LogCursor) value;
                cursor.payload = null;
                cursor.pendingTime = null;
                cursor.openedAt += 1L;
                cursor.closedAt += 1L;
            }
        }
    }

    /**
     * Delegates to the HeadersBuilder held in cache, so it only works on an instance built for
     * requests.
     */
    public void putHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        ((HeadersBuilder) this.cache).set(name, value);
    }

    /**
     * Checks the root in lock first, then the one in entries, skipping nulls; returns the first
     * whose store has a file for id, or null when neither does.
     */
    public FileRecord findRoot(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        ArrayList list = ListBuilder.listOfNotNull(new FileRecord[]{(FileRecord) this.lock, (FileRecord) this.entries});
        int size = list.size();
        int i = 0;
        while (true) {
            Object item;
            if (i < size) {
                item = list.get(i);
                i++;
                if (((FileClipStore) ((FileRecord) item).source).clipFile(id) == null) {
                    continue;
                }
            } else {
                item = null;
            }
            return (FileRecord) item;
        }
    }

    /**
     * Asks the dispatcher in cache for a scan of each configured root at the config timestamp. A
     * missing root or a null scan value counts as an empty list before the two lists are merged;
     * callers read first as a flag set and second as a list of Asset.
     */
    public LayerController resolveSources() {
        long stamp = ((LruStore) this.settings).timestamp;
        RouteDispatcher scans = (RouteDispatcher) this.cache;
        FileRecord primary = (FileRecord) this.lock;
        List list = null;
        PendingValue primaryScan;
        if (primary != null) {
            primaryScan = (PendingValue) scans.invoke(((FileClipStore) primary.source).root, stamp);
        } else {
            primaryScan = null;
        }
        FileRecord secondary = (FileRecord) this.entries;
        PendingValue secondaryScan;
        if (secondary != null) {
            secondaryScan = (PendingValue) scans.invoke(((FileClipStore) secondary.source).root, stamp);
        } else {
            secondaryScan = null;
        }
        // a root that is still being scanned leaves the listing incomplete
        if (primaryScan != null && primaryScan.pending || secondaryScan != null && secondaryScan.pending) {
            return null;
        }
        List primaryClips;
        if (primaryScan != null) {
            primaryClips = (List) primaryScan.value;
        } else {
            primaryClips = null;
        }
        List empty = EmptyLists.INSTANCE;
        if (primaryClips == null) {
            primaryClips = empty;
        }
        if (secondaryScan != null) {
            list = (List) secondaryScan.value;
        }
        return MapUtils.mergeLists(primaryClips, list != null ? list : empty, new StorageCallbacks(18), new StorageCallbacks(19));
    }

    /**
     * Checks that method and body fit together before storing either: an empty method always
     * fails, POST with a null body fails, DELETE with a null body passes because it is not in the
     * list, and any body needs isWriteMethod to accept the method.
     */
    public void setMethod(String method, RequestBody data) {
        Intrinsics.checkNotNullParameter(method, "method");
        if (method.length() <= 0) {
            throw new IllegalArgumentException("method.isEmpty() == true".toString());
        }
        if (data == null) {
            if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT")) {
                throw new IllegalArgumentException(("method " + method + " must have a request body.").toString());
            }
        } else {
            if (!StrikeUtilsKt.isWriteMethod(method)) {
                throw new IllegalArgumentException(("method " + method + " must not have a request body.").toString());
            }
        }
        this.method = method;
        this.lock = data;
    }

    /**
     * Fetches the two values from the Suppliers in settings and method, at most once per 30 s, and
     * returns at once when both are present. Example: an attempt at 1000 sets the next allowed
     * time to 31000, a call at 20000 does nothing, and a call at 31000 tries again.
     */
    public synchronized void ensureInitialized() {
        if (this.cache != null && this.lock != null) {
            return;
        }
        long now = ((Number) ElapsedClock.CLOCK.get()).longValue();
        Number retryAt = (Long) this.entries;
        if (retryAt != null && now < retryAt.longValue()) {
            return;
        }
        // wait 30 s before the next attempt
        this.entries = now + 30000L;
        // The retry time is already set, so a supplier that throws or returns null still waits the
        // full interval; a value that is already loaded is kept, and only the missing one is
        // fetched.
        if (this.cache == null) {
            this.cache = ((Supplier) this.settings).get();
        }
        if (this.lock == null) {
            this.lock = ((Supplier) this.method).get();
        }
    }

    /**
     * Returns the cached scan payload for root and whether a refresh is marked, starting one when
     * needed. The path is made absolute and normalized so that different spellings of one
     * directory share a cursor, and the store's listing stamp is compared with the cursor's length
     * to detect changes.
     */
    public PendingValue acquireEntry(File root, long stamp) {
        Intrinsics.checkNotNullParameter(root, "root");
        File absoluteFile = root.getAbsoluteFile();
        File file = Files.normalize(absoluteFile);
        RemoteHandler resolver = StorageRegistry.defaultStorage;
        FileStore store;
        // Falls back to a LocalStorage on the path when there is no default resolver or it
        // resolves nothing for the directory.
        if (resolver == null || (store = resolver.resolveDirectory(file)) == null) {
            store = new LocalStorage(file);
        }
        long size = store.listingStamp();
        long now = ((Number) ((Supplier) this.cache).get()).longValue();
        LogCursor toSpawn;
        PendingValue result;
        synchronized (this.lock) {
            // Removing and re-inserting moves the path to the end of the LinkedHashMap, so
            // iteration runs from least to most recently used.
            LogCursor e = (LogCursor) ((LinkedHashMap) this.entries).remove(file.getPath());
            toSpawn = null;
            if (e == null) {
                // The map holds at most 8 cursors; only a path not yet cached triggers eviction,
                // and the oldest eligible cursor goes.
                if (((LinkedHashMap) this.entries).size() >= 8) {
                    // evict the first cursor that is not being refreshed
                    Iterator iterator = ((LinkedHashMap) this.entries).entrySet().iterator();
                    Object candidate;
                    do {
                        if (!iterator.hasNext()) {
                            candidate = null;
                            break;
                        }
                        candidate = iterator.next();
                    } while (((LogCursor) ((Map.Entry) candidate).getValue()).finished);
                    Map.Entry evicted = (Map.Entry) candidate;
                    if (evicted == null) {
                        // All 8 cursors have a refresh marked, so the new root is not cached and
                        // the caller gets a pending result with no payload.
                        return new PendingValue(null, true);
                    }
                    ((LinkedHashMap) this.entries).remove(evicted.getKey());
                }
                e = new LogCursor(file, stamp, size);
            }
            ((LinkedHashMap) this.entries).put(file.getPath(), e);
            // A new stamp makes the old payload unusable: it is dropped and both counters advance;
            // a changed listing stamp below keeps the payload and advances only openedAt.
            if (e.position != stamp) {
                e.position = stamp;
                e.payload = null;
                e.pendingTime = null;
                e.openedAt += 1L;
                e.closedAt += 1L;
            }
            if (e.length != size) {
                e.length = size;
                e.pendingTime = null;
                e.openedAt += 1L;
            }
            Long refreshedAt = e.pendingTime;
            // Fresh for 30000 ms after the last refresh: with pendingTime 10000, now 39999 is
            // fresh and 40000 is stale; a null time is always stale.
            boolean stale = !(refreshedAt != null && now - refreshedAt.longValue() < 30000L);
            // The flag is set inside the lock, so only one caller schedules the refresh for a
            // cursor; the task is submitted after the lock is released.
            if (!e.finished && stale) {
                e.finished = true;
                toSpawn = e;
            }
            result = new PendingValue(e.payload, e.finished);
        }
        if (toSpawn != null) {
            try {
                ((ExecutorService) this.method).execute(new ScheduledTask(this, toSpawn, 2));
                return result;
            } catch (RuntimeException e2) {
                synchronized (this.lock) {
                    toSpawn.finished = false;
                }
                throw e2;
            }
        }
        return result;
    }

    /**
     * Rewrites ws: to http: and wss: to https:, ignoring case and keeping the rest of the string,
     * before parsing; the built URL replaces settings.
     */
    public void setUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (StringUtils.startsWith(url, "ws:", true)) {
            String substring = url.substring(3);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
            url = "http:".concat(substring);
        } else if (StringUtils.startsWith(url, "wss:", true)) {
            String substring2 = url.substring(4);
            Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
            url = "https:".concat(substring2);
        }
        Intrinsics.checkNotNullParameter(url, "<this>");
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.parse(null, url);
        this.settings = requestBuilder.build();
    }

    /**
     * Creates the directory in settings if needed, writes the bytes to fileName.tmp, and moves
     * them to the target name only by the rename. Any IOException, including a failed mkdirs or
     * rename, is logged as a warning and not rethrown, so callers get no signal.
     */
    public void saveFile(String fileName, byte[] bytes) {
        File outputDir = (File) this.settings;
        try {
            if (!outputDir.isDirectory() && !outputDir.mkdirs()) {
                throw new IOException("cannot create " + outputDir.getPath());
            }
            File dst = new File(outputDir, fileName);
            File tmp = new File(outputDir, fileName.concat(".tmp"));
            Files.writeBytes(tmp, bytes);
            if (!tmp.renameTo(dst)) {
                throw new IOException("cannot replace " + dst.getPath());
            }
        } catch (IOException e) {
            e0.j_2 logState = AppLog.buffer;
            AppLog.warn("Home", "could not remember the home screen: " + e.getMessage(), null);
        }
    }

    /**
     * Sets up the cursor role used by acquireEntry and invalidate: the executor in method, a clock
     * Supplier in cache, a private monitor in lock and an empty ordered map in entries.
     */
    public MediaRequestHandler(q0.l_2 settings, ExecutorService executor) {
        ProbeTask clock = new ProbeTask(23);
        this.settings = settings;
        this.method = executor;
        this.cache = clock;
        this.lock = new Object();
        this.entries = new LinkedHashMap<>();
    }

    /**
     * Request defaults: method GET, an empty tag map and a new HeadersBuilder; settings stays null
     * until setUrl, so buildRequest fails before then.
     */
    public MediaRequestHandler() {
        this.entries = new LinkedHashMap<>();
        this.method = "GET";
        this.cache = new HeadersBuilder(5, (byte) 0);
    }

    /**
     * Stores items, reason, evidence, detail and code in the five fields; reason and evidence must
     * be non-null.
     */
    public MediaRequestHandler(List items, String reason, String evidence, String detail, Integer code) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(evidence, "evidence");
        this.settings = items;
        this.method = reason;
        this.cache = evidence;
        this.lock = detail;
        this.entries = code;
    }

    /**
     * Bit value 4 in mask replaces evidence with "profile": mask 5 gives "profile", while mask 3
     * keeps evidence. Detail is always "not asked" and code is null.
     */
    public MediaRequestHandler(List items, String reason, String evidence, int mask) {
        this(items, reason, (mask & 4) != 0 ? "profile" : evidence, "not asked", null);
    }

    /**
     * Leaves every field null; the int argument is not read.
     */
    public MediaRequestHandler(int unused) {}
}
