package app.device2;

import android.content.Context;
import android.content.pm.PackageManager;

import app.bridge.ClipRecord;
import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.bridge.LiveViewTask;
import app.bridge.RemoteHub;
import app.bridge.ResponseFactory;
import app.camera.CameraGeometry;
import app.camera.IntPair;
import app.camera.CameraSide;
import app.camera.FloatPoint;
import app.device.AppLog;
import app.device.DeviceProfiles;
import app.device.PinSessions;
import app.device.SettingsStore;
import app.dispatch.RouteDispatcher;
import app.events.EventPatterns;
import app.events.EventStore;
import app.events.RecordedEvent;
import app.events.SurveillanceSettings;
import app.notice.NoticeStrings;
import app.notice.NoticeType;
import app.report.FileRecord;
import app.report.PendingValue;
import app.report.StorageProbe;
import app.report.SizePair;
import app.storage.CacheEntry;
import app.storage.CacheSnapshot;
import app.storage.CacheState;
import app.storage.CameraEntry;
import app.storage.VideoEncoder;
import app.storage.ClipUtils;
import app.storage.ElapsedRealtimeClock2;
import app.storage.EvictionPlanner;
import app.storage.FileHandle;
import app.storage.FileStore;
import app.storage.LocalStorage;
import app.storage.MediaUtils;
import app.storage.OptionSet;
import app.storage.StorageCallbacks;
import app.storage.StorageHelper;
import app.storage.StorageRegistry;
import app.device2.UptimeClock;
import app.storage.VolumeResolver;
import app.strike.MapUtils;
import app.strike.StrikeUtilsKt;
import app.strike2.CommonUtils;
import app.strike2.NetUtils;
import app.ui.ClipStreamer;
import app.ui.ThumbnailTask;
import app.vehicle.LayerController;
import app.vehicle.LruStore;
import app.vehicle.PermissionCheck;
import app.vehicle.ReportTask;
import app.vehicle.AccessHolder;
import app.vehicle.RemoteHandler;
import com.brarobex.camera.MosaicCopy;
import net.Lines;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveillanceServer implements app.http.Request {
    /** Which role this instance plays; the other fields hold different values per role. */
    public final int kind;
    /**
     * Per role: the launcher dispatcher (kind 0), the thumbnail executor (1), the encoder session
     * (2), the RemoteHub router (3), the Android Context (4) or the request URL (5).
     */
    public final Object primary;
    /**
     * Per role: the install script path (0), the elapsed-realtime clock that ages pending cache
     * entries (1), a name (2), the access options (3), the shell executor used for writes (4) or
     * the HTTP method (5).
     */
    public final Object secondary;
    /**
     * Per role: the sentinel file path (0), the uptime clock (1), the layouts string (2), the
     * bounded worker pool (3), the probe task read for mirrorsSleep (4) or the headers (5).
     */
    public final Object tertiary;
    /**
     * Per role: the watchdog pid file path (0), the lock guarding the cache map (1), the output
     * size pair (2), a concurrent key set (3), the LayerController (4) or the request body (5).
     */
    public final Object quaternary;
    /**
     * Per role: the /proc directory (0), the cache directory for .jpg and .facts files (1), a
     * clock (2), the map from socket to the nanoTime of its last streamed write (3), the
     * StorageHelper (4) or the tags map (5).
     */
    public final Object store;
    /**
     * The only non-final field: the pid probe (0), the insertion-ordered cache map (1), the mosaic
     * (2) or the nested cache instance that serves heroes (4); kinds 3 and 5 leave it null.
     */
    public Object extra;

    /**
     * Cache role (kind 1): thumbnails run on the shared media executor, pending entries are aged
     * with the elapsed-realtime clock, and a fresh Object is the lock for every access to the
     * LinkedHashMap in extra.
     */
    public SurveillanceServer(File store) {
        kind = 1;
        ThreadPoolExecutor executor = MediaUtils.executor;
        ElapsedRealtimeClock2 elapsed = ElapsedRealtimeClock2.ELAPSED_REALTIME;
        UptimeClock uptime = UptimeClock.INSTANCE;
        this.store = store;
        primary = executor;
        secondary = elapsed;
        tertiary = uptime;
        quaternary = new Object();
        extra = new LinkedHashMap<>();
    }

    /**
     * Reads exactly min(length, 4096) chars, looping because one read may return fewer; a stream
     * that ends first throws instead of yielding a partial body. A length of 10000 yields only the
     * first 4096 chars and leaves the rest unread in the reader, while zero or a negative length
     * returns an empty string without reading.
     */
    public static String readBody(BufferedReader reader, int length) throws IOException {
        if (length <= 0) {
            return "";
        }
        int capped = Math.min(length, 4096);
        char[] chars = new char[capped];
        int offset;
        int read;
        for (offset = 0; offset < capped; offset += read) {
            read = reader.read(chars, offset, capped - offset);
            if (read < 0) {
                throw new IOException("Incomplete request body");
            }
        }
        return new String(chars, 0, offset);
    }

    /**
     * Returns null when the file can't be opened, or when reading or closing fails with
     * IOException. With limit Integer.MAX_VALUE the whole stream is read; any other limit reads at
     * most that many bytes and stops early at end of stream, and copyOf trims the buffer, so a
     * 3-byte file read with limit 4079 gives 3 bytes, not 4079.
     */
    public static String readFile(File file, int limit) {
        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
        String text;
        try {
            byte[] bytes;
            if (limit != Integer.MAX_VALUE) {
                byte[] buffer = new byte[limit];
                int offset;
                int read;
                for (offset = 0; offset < limit; offset += read) {
                    read = stream.read(buffer, offset, limit - offset);
                    if (read < 0) {
                        break;
                    }
                }
                bytes = Arrays.copyOf(buffer, offset);
            } else {
                bytes = NetUtils.readAllBytes(stream);
            }
            text = new String(bytes, x0.a_2.c);
        } catch (Throwable th) {
            try {
                CommonUtils.closeSafely(stream, th);
                throw th;
            } catch (IOException e) {
                return null;
            }
        }
        // The normal path closes the stream itself, and a failing close also yields null even
        // though the text was already read.
        try {
            stream.close();
            return text;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads back the pair that storeCached writes: the facts file holds the stamp, the note and
     * the signature on three lines. A hit needs the line at index 2 to equal signature, the first
     * line to parse as a long, and the JPEG to be non-empty. An empty note line becomes a null
     * note, and any IOException or mismatch returns null, so a missing entry and a stale entry
     * look the same to callers.
     */
    public CacheSnapshot loadCachedImage(String id, String signature) {
        try {
            List readLines = n0.c_2.u(factsFile(id));
            if (Objects.equals(e0.m_2.Q(readLines, 2), signature)) {
                String str = (String) e0.m_2.Q(readLines, 0);
                if (str != null) {
                    Long longOrNull = x0.s_2.t(str);
                    if (longOrNull != null) {
                        long longValue = longOrNull;
                        String str2 = (String) e0.m_2.Q(readLines, 1);
                        if (str2 == null || str2.length() == 0) {
                            str2 = null;
                        }
                        byte[] readBytes = n0.c_2.t(jpegFile(id));
                        if (readBytes.length != 0) {
                            return new CacheSnapshot(readBytes, longValue, str2);
                        }
                    }
                }
            }
        } catch (IOException unused) {
        }
        return null;
    }

    /**
     * Kind 4 only. Builds the events JSON from the recording and surveillance stores of a fresh
     * openEventStores result. While the volume snapshot or either store's scan is still pending,
     * it answers pendingResponse(200) instead of a partial list.
     */
    public HttpResponse listEvents() throws JSONException {
        ClipStreamer openEventStores = openEventStores();
        boolean isSurveillanceEnabled = SettingsStore.getBoolean("surveillance.enabled", false);
        String mode = SettingsStore.getString("surveillance.mode", SurveillanceSettings.getDefault("surveillance.mode"));
        LruStore lruStore = (LruStore) openEventStores.settings;
        boolean pending = lruStore.flag;
        long timestamp = lruStore.timestamp;
        if (pending) {
            return NetUtils.pendingResponse(200);
        }
        // Both stores are invoked through the same dispatcher with the snapshot timestamp; an
        // absent store contributes no result.
        RouteDispatcher routeDispatcher = (RouteDispatcher) openEventStores.recordingIndex;
        List phoneList = null;
        LayerController merged = null;
        FileRecord fileRecord = (FileRecord) openEventStores.recordingStore;
        PendingValue pendingValue;
        if (fileRecord != null) {
            pendingValue = (PendingValue) routeDispatcher.invoke(fileRecord.source, timestamp);
        } else {
            pendingValue = null;
        }
        FileRecord fileRecord2 = (FileRecord) openEventStores.surveillanceStore;
        PendingValue pendingValue2;
        if (fileRecord2 != null) {
            pendingValue2 = (PendingValue) routeDispatcher.invoke(fileRecord2.source, timestamp);
        } else {
            pendingValue2 = null;
        }
        if ((pendingValue == null || !pendingValue.pending) && (pendingValue2 == null || !pendingValue2.pending)) {
            List list;
            if (pendingValue != null) {
                list = (List) pendingValue.value;
            } else {
                list = null;
            }
            // A store without a result contributes the shared empty list, so combine always
            // receives two lists.
            List empty = e0.v_2.b_3;
            if (list == null) {
                list = empty;
            }
            if (pendingValue2 != null) {
                phoneList = (List) pendingValue2.value;
            }
            // The combined result's first holds the held id set and its second holds the merged
            // event list, as the loop below reads them.
            merged = MapUtils.combine(list, phoneList != null ? phoneList : empty, new StorageCallbacks(22), new StorageCallbacks(23));
        }
        if (merged == null) {
            return NetUtils.pendingResponse(200);
        }
        Object held = merged.first;
        JSONArray jSONArray = new JSONArray();
        for (RecordedEvent event : (List<RecordedEvent>) merged.second) {
            JSONObject json = Lines.toJson(event, true, openEventStores.enabled);
            // Events whose id is in the held set get held=true; the others omit the key rather
            // than carrying false.
            if (((Set) held).contains(event.id)) {
                json.put("held", true);
            }
            jSONArray.put(json);
        }
        String jSONObject = openEventStores.buildEventsJson((Set) held, jSONArray, isSurveillanceEnabled, mode).toString();
        byte[] bytes = jSONObject.getBytes(x0.a_2.a);
        return new HttpResponse(200, "application/json", bytes, null, null, 24);
    }

    /**
     * The facts file and the image for one id sit side by side in the cache directory, and the id
     * is used verbatim in the name: id abc gives abc.facts and abc.jpg.
     */
    public File factsFile(String str) {
        return new File((File) this.store, str + ".facts");
    }

    public File jpegFile(String str) {
        return new File((File) this.store, str + ".jpg");
    }

    /**
     * Drops the in-memory entry under the cache lock, then deletes both files; failed deletes are
     * ignored.
     */
    public void deleteCached(String str) {
        synchronized (this.quaternary) {
            ((LinkedHashMap) this.extra).remove(str);
        }
        jpegFile(str).delete();
        factsFile(str).delete();
    }

    /**
     * Kind 4 only. An unknown id gets clipMissing, built from the settings snapshot and the camera
     * id, and an event with no video file gets 404. The hero image comes from the nested cache
     * role in extra, keyed by id and given the video, the thumbnail and an optional corner offset.
     */
    public HttpResponse serveHero(String id) {
        ClipStreamer openEventStores = openEventStores();
        FileRecord findSource = openEventStores.findSource(id);
        if (findSource == null) {
            return app.support.RecordingSupport.clipMissing((LruStore) openEventStores.settings, (String) openEventStores.cameraId);
        }
        EventStore eventStore = (EventStore) findSource.source;
        File thumbnailFile = eventStore.thumbnailFile(id);
        File videoFile = eventStore.videoFile(id);
        if (videoFile == null) {
            return ResponseFactory.notFound();
        }
        // A camera side is derived only when previewCamera is on, the event has a thumbnail and
        // the id matches EVENT_FILE_PATTERN; otherwise the offset passed on is null.
        boolean previewCamera = SettingsStore.getBoolean("surveillance.previewCamera", false);
        x0.f_2 match;
        CameraSide side;
        if (previewCamera && eventStore.thumbnailFile(id) != null && (match = EventPatterns.EVENT_FILE_PATTERN.d(id)) != null) {
            JSONObject jSONObject = null;
            try {
                jSONObject = eventStore.readMetadata(id);
            } catch (Exception e) {
                // readMetadata throws IOException without declaring it
                if (!(e instanceof IOException)) {
                    throw (RuntimeException) e;
                }
            }
            side = EventStore.parseHeroCamera((String) ((e0.c0_2) match.a()).get(4), jSONObject);
        } else {
            side = null;
        }
        // resolveClip can answer with a cached result, PENDING or UNAVAILABLE, and toResponse
        // converts whichever state comes back.
        return Lines.toResponse(((SurveillanceServer) this.extra).resolveClip(videoFile, id, thumbnailFile, side != null ? CameraGeometry.cornerOffset(side) : null));
    }

    /**
     * Deletes any old facts file, writes the JPEG, and writes the facts file last. Because
     * loadCachedImage needs a facts file with a matching signature, an interrupted write leaves at
     * most an image without facts, which reads as a miss rather than pairing a new image with old
     * facts. If the old facts file can't be deleted, nothing is written; IOExceptions are dropped.
     */
    public void storeCached(String str, String str2, CacheSnapshot cacheSnapshot) {
        try {
            ((File) this.store).mkdirs();
            File factsFile = factsFile(str);
            if (factsFile.exists() && !factsFile.delete()) {
                return;
            }
            n0.c_2.w(jpegFile(str), cacheSnapshot.bytes);
            // Facts layout: for stamp 1700, no note and signature s1, the text is 1700, an empty
            // line, then s1, which loadCachedImage reads back with a null note.
            StringBuilder sb = new StringBuilder();
            sb.append(cacheSnapshot.stamp);
            sb.append("\n");
            String str3 = cacheSnapshot.note;
            if (str3 == null) {
                str3 = "";
            }
            sb.append(str3);
            sb.append("\n");
            sb.append(str2);
            n0.c_2.x(factsFile, sb.toString());
        } catch (IOException unused) {
        }
    }

    /**
     * Kind 4 only. Each call builds a new ClipStreamer from a fresh volume discovery, the current
     * storage location, the configured events directory and the previewCamera setting. It also
     * gets two dispatchers bound by name to StorageProbe's events and phoneEvents. Nothing is kept
     * between calls, so a changed setting shows up on the next request.
     */
    public ClipStreamer openEventStores() {
        LruStore openSession = ((VolumeResolver) ((LayerController) this.quaternary).first).discover2();
        String locationKey = LayerController.storageLocation();
        File systemPropertyFile = app.support.RecordingSupport.configuredDir("surveillance.eventsDir");
        boolean previewCamera = SettingsStore.getBoolean("surveillance.previewCamera", false);
        StorageProbe probe = StorageProbe.INSTANCE;
        RouteDispatcher events = new RouteDispatcher(2, probe, StorageProbe.class, "events",
                "events$app_release(Lcom/brarobex/surveillance/EventStore;J)Lcom/brarobex/server/api/DirectorySnapshot;", 0,
                0, 27);
        RouteDispatcher phoneEvents = new RouteDispatcher(2, probe, StorageProbe.class, "phoneEvents",
                "phoneEvents$app_release(Lcom/brarobex/surveillance/EventStore;J)Lcom/brarobex/server/api/DirectorySnapshot;",
                0, 0, 28);
        return new ClipStreamer(openSession, locationKey, systemPropertyFile, previewCamera, events, phoneEvents);
    }

    /**
     * Kind 5 only. The builder carries this request's URL, method and body, plus headers obtained
     * from the headers object. Its tags are a new LinkedHashMap copied from this request's map, so
     * editing the builder's tags leaves this request's map unchanged.
     */
    public o.s_2 newBuilder() {
        o.s_2 builder = new o.s_2(0);
        builder.e = new LinkedHashMap<>();
        builder.a = (y0.q_2) this.primary;
        builder.b_3 = (String) this.secondary;
        builder.d = (y0.x_2) this.quaternary;
        Map tags = (Map) this.store;
        builder.e = tags.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(tags);
        builder.c = ((y0.o_2) this.tertiary).c();
        return builder;
    }

    /**
     * Kind 1 only. Returns a cached result for id, or starts a ThumbnailTask and returns the state
     * of its new entry. An entry is reused only when its key, built from both files and the
     * offset, matches, and it is either not PENDING or started less than 30000 units of the
     * secondary clock ago: a PENDING entry started at 1000 is reused at 25000 but replaced at
     * 32000.
     */
    public ClipUtils resolveClip(File file, String id, File file2, FloatPoint offset) {
        String cacheKey = MediaUtils.cacheKey(file, file2, offset);
        CacheEntry record;
        synchronized (this.quaternary) {
            CacheEntry remove = (CacheEntry) ((LinkedHashMap) this.extra).remove(id);
            if (remove != null && Objects.equals(remove.key, cacheKey)
                    && (!remove.result.equals(CacheState.PENDING) || ((Number) ((q0.a_2) this.secondary).a()).longValue() - remove.startedAt < 30000L)) {
                ((LinkedHashMap) this.extra).put(id, remove);
                // The hit was removed and re-put just above, which moves it to the end of the
                // insertion order, so the eviction scan below meets the least recently used
                // entries first.
                return remove.result;
            }
            // At 64 entries, the first entry in insertion order that is not LOADING is evicted. If
            // all 64 are LOADING, no new job starts and UNAVAILABLE is returned. A stale entry for
            // this id was already removed above, so it does not count here.
            if (((LinkedHashMap) this.extra).size() >= 64) {
                Iterator value = ((LinkedHashMap) this.extra).entrySet().iterator();
                Object obj;
                do {
                    if (!value.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = value.next();
                } while (((CacheEntry) ((Map.Entry) obj).getValue()).result.equals(CacheState.LOADING));
                Map.Entry entry = (Map.Entry) obj;
                if (entry == null) {
                    return CacheState.UNAVAILABLE;
                }
                ((LinkedHashMap) this.extra).remove(entry.getKey());
            }
            // The entry is put in the map before the task is submitted, so a concurrent call for
            // the same id and key finds it instead of starting a second job.
            record = new CacheEntry(cacheKey);
            ((LinkedHashMap) this.extra).put(id, record);
        }
        // Submission happens outside the lock. On rejection, the entry is removed only if it is
        // still this call's, since another call may have replaced it in the meantime.
        try {
            ((ThreadPoolExecutor) this.primary).execute(new ThumbnailTask(this, file, file2, offset, id, record));
        } catch (RejectedExecutionException unused) {
            synchronized (this.quaternary) {
                if (((LinkedHashMap) this.extra).get(id) == record) {
                    ((LinkedHashMap) this.extra).remove(id);
                }
            }
            return CacheState.UNAVAILABLE;
        }
        ClipUtils result;
        // The result is re-read under the lock because the entry can have been replaced since
        // submission; a replaced entry reports UNAVAILABLE.
        synchronized (this.quaternary) {
            result = ((LinkedHashMap) this.extra).get(id) == record ? record.result : CacheState.UNAVAILABLE;
        }
        return result;
    }

    /**
     * Kind 0 only. True only when the script file exists, the sentinel file does not, and some
     * line of the script is exactly INSTALLATION='<installation>'. For installation a1 the line
     * must read INSTALLATION='a1' with no extra spaces; an unreadable script gives false.
     */
    public boolean hasPackage(String installation) {
        File script = new File((String) this.secondary);
        if (script.isFile() && !new File((String) this.tertiary).isFile()) {
            String expected = "INSTALLATION='" + installation + "'";
            String text = readFile(script, Integer.MAX_VALUE);
            if (text != null) {
                List lines = x0.l_2.b0(text, new char[]{'\n'}, 0, 6);
                if (!lines.isEmpty()) {
                    Iterator it = lines.iterator();
                    while (it.hasNext()) {
                        if (Objects.equals((String) it.next(), expected)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Kind 3 entry point for one request line. A line without a method or path gets 400. A
     * RuntimeException from routing is logged with the method and path and answered with a plain
     * 500, while a JSONException still propagates to the caller.
     */
    public HttpResponse handleRequest(String requestLine, String bearerToken, String range, String origin, String token, boolean callerIsRadio) throws JSONException {
        String fallback = "";
        String methodPart = x0.l_2.j0(requestLine, ' ', "");
        String method = methodPart.length() == 0 ? null : methodPart;
        String path = HttpUtils.requestPath(requestLine);
        if (method != null && path != null) {
            try {
                // The second space-separated token of the request line is the target; after its
                // '#' and '?' handling it becomes routeRequest's query argument, and a line
                // without that token passes an empty string.
                String target = (String) e0.m_2.Q(x0.l_2.b0(requestLine, new char[]{' '}, 0, 6), 1);
                return routeRequest(method, path, bearerToken, range, origin, token, callerIsRadio, target != null ? x0.l_2.f0(x0.l_2.j0(target, '#', target), '?', "") : fallback);
            } catch (RuntimeException e) {
                AppLog.error("HttpServer", method + " " + path + " failed", e);
                byte[] bytes = "Strike could not answer that".getBytes(x0.a_2.a);
                return new HttpResponse(500, "text/plain; charset=utf-8", bytes, null, null, 24);
            }
        }
        byte[] bytes = "Bad request".getBytes(x0.a_2.a);
        return new HttpResponse(400, "text/plain; charset=utf-8", bytes, null, null, 24);
    }

    /**
     * Kind 3 only. Applies the PIN lock, then dispatches by path prefix; /api/ goes to the router
     * for any method, and every other route accepts GET only. Locking applies only to radio
     * callers while a PIN is set. Such a caller counts as unlocked only when its token is in
     * PinSessions.sessions, checked under PinSessions.LOCK.
     */
    public HttpResponse routeRequest(String method, String path, String bearerToken, String range, String origin, String token, boolean callerIsRadio, String query) throws JSONException {
        boolean locked;
        RemoteHub remoteHub = (RemoteHub) this.primary;
        if (callerIsRadio && remoteHub.pin.isSet()) {
            synchronized (PinSessions.LOCK) {
                locked = token == null || !PinSessions.sessions.contains(token);
            }
        } else {
            locked = false;
        }
        // A locked caller asking for anything but /lock is served the /lock asset instead; a path
        // that normalizePath maps to null falls through to the checks below.
        if (locked) {
            String redirectTarget = ResponseFactory.normalizePath(path);
            if (redirectTarget != null && !redirectTarget.equals("/lock")) {
                return remoteHub.serveAsset("/lock", null);
            }
        }
        // requiresUnlock sees the method, the path and the locked flag, so it can refuse requests
        // that the redirect above let through.
        if (HttpUtils.requiresUnlock(method, path, locked)) {
            return HttpUtils.pinLockedResponse();
        }
        if (x0.t_2.B(path, "/api/", false)) {
            return ((RemoteHub) this.primary).sendRequest(method, path, bearerToken, token, query, callerIsRadio);
        }
        if (!method.equals("GET")) {
            return ResponseFactory.methodNotAllowed();
        }
        // Each prefix is cut off by its own length: /clips/a.mp4 passes a.mp4, and /thumbs/,
        // /events/ and /heroes/ cut 8 characters. Clip and event requests carry the Range header
        // through.
        if (x0.t_2.B(path, "/clips/", false)) {
            String substring = path.substring(7);
            RemoteHandler deviceInfo = remoteHub.deviceInfo;
            return deviceInfo.snapshot().invokeMethod(substring, range, null);
        }
        if (x0.t_2.B(path, "/thumbs/", false)) {
            String substring2 = path.substring(8);
            return remoteHub.deviceInfo.thumbnail(substring2);
        }
        // Events and heroes go through the router's transport instance, whose openEventStores and
        // serveHero need the kind 4 role.
        if (x0.t_2.B(path, "/events/", false)) {
            String substring3 = path.substring(8);
            SurveillanceServer transport = remoteHub.transport;
            return transport.openEventStores().serve(substring3, range, null);
        }
        if (x0.t_2.B(path, "/heroes/", false)) {
            String substring4 = path.substring(8);
            return remoteHub.transport.serveHero(substring4);
        }
        // Any other GET path is served as an asset, with the request's origin.
        return remoteHub.serveAsset(path, origin);
    }

    /**
     * Kind 4 only. Validates a form-encoded key and value, writes the value through the shell
     * executor, and runs follow-up work. Keys with an OptionSet accept only its listed values, and
     * the boolean keys accept exactly true or false. The message must fail the N check and be at
     * most 60 characters, budgetMb must be an integer of at least 100, and any other key is
     * refused with 400.
     */
    public HttpResponse saveSetting(String body) {
        ShellExecutor shell = (ShellExecutor) this.secondary;
        LayerController settings = (LayerController) this.quaternary;
        String formValue = HttpUtils.getFormValue(body, "key");
        if (formValue == null) {
            byte[] bytes = "No setting named".getBytes(x0.a_2.a);
            return new HttpResponse(400, "text/plain; charset=utf-8", bytes, null, null, 24);
        }
        String formValue2 = HttpUtils.getFormValue(body, "value");
        if (formValue2 == null) {
            byte[] bytes2 = "No value given".getBytes(x0.a_2.a);
            return new HttpResponse(400, "text/plain; charset=utf-8", bytes2, null, null, 24);
        }
        OptionSet optionSet = (OptionSet) SurveillanceSettings.settings.get(formValue);
        boolean z;
        if (optionSet != null) {
            z = optionSet.values.contains(formValue2);
        } else {
            switch (formValue) {
                case "surveillance.keepWifi":
                case "surveillance.enabled":
                case "surveillance.previewCamera":
                case "surveillance.restoreAdb":
                case "surveillance.screen":
                case "surveillance.nightBoost":
                    z = formValue2.equals("true") || formValue2.equals("false");
                    break;
                case "surveillance.message":
                    z = !x0.l_2.N(formValue2) && formValue2.length() <= 60;
                    break;
                case "surveillance.budgetMb":
                    Integer intOrNull = x0.s_2.r(formValue2);
                    z = intOrNull != null && intOrNull.intValue() >= 100;
                    break;
                default:
                    z = false;
                    break;
            }
        }
        if (!z) {
            byte[] bytes3 = "That setting does not take that value".getBytes(x0.a_2.a);
            return new HttpResponse(400, "text/plain; charset=utf-8", bytes3, null, null, 24);
        }
        // The mirrors key is stored only when the feature check passes, given whether the probed
        // package is installed, the device profile and native transport support; a missing package
        // counts as not installed.
        if (formValue.equals("surveillance.mirrors")) {
            PackageManager packageManager = ((Context) this.primary).getPackageManager();
            boolean sentryInstalled = false;
            try {
                packageManager.getPackageInfo("com.byd.sentrymode", 8192);
                sentryInstalled = true;
            } catch (PackageManager.NameNotFoundException unused) {
            }
            if (!WirelessAdb.hasFeature(sentryInstalled, DeviceProfiles.currentProfile(), PermissionCheck.hasNativeTransport())) {
                byte[] bytes4 = "This car has no mirror choice".getBytes(x0.a_2.a);
                return new HttpResponse(400, "text/plain; charset=utf-8", bytes4, null, null, 24);
            }
        }
        // A new budget must fit the current location's volume. The ceiling is total minus 256,
        // minus the storage budget when this location is the current storage volume, floored at
        // 100, but it is never below the budget already saved. With total 2000 and storage budget
        // 500 on the same volume the ceiling is 1244; with total 600 it falls to the floor of 100;
        // a saved budget of 1500 keeps 1500 allowed. An undiscovered volume always fits.
        if (formValue.equals("surveillance.budgetMb")) {
            int parseInt = Integer.parseInt(formValue2);
            String locationKey = LayerController.storageLocation();
            CameraEntry cameraEntry = (CameraEntry) ((Map) ((VolumeResolver) settings.first).discover2().store).get(locationKey);
            boolean fits;
            if (cameraEntry == null) {
                fits = true;
            } else {
                String currentVolumeKey = StorageHelper.currentStorageId();
                int optInt = SettingsStore.load().optInt("storage.budgetMb", 500);
                int shared = !locationKey.equals(currentVolumeKey) ? 0 : optInt;
                int optInt2 = SettingsStore.load().optInt("surveillance.budgetMb", 500);
                fits = parseInt <= Math.max(Math.max(cameraEntry.totalMb - 256 - shared, 100), optInt2);
            }
            if (!fits) {
                byte[] bytes5 = "That leaves too little room for recording on this volume".getBytes(x0.a_2.a);
                return new HttpResponse(400, "text/plain; charset=utf-8", bytes5, null, null, 24);
            }
        }
        Object parsed;
        // Values are stored typed: the boolean keys as Boolean, budgetMb as Integer, and
        // everything else as the raw string.
        switch (formValue) {
            case "surveillance.keepWifi":
            case "surveillance.enabled":
            case "surveillance.previewCamera":
            case "surveillance.restoreAdb":
            case "surveillance.screen":
            case "surveillance.nightBoost":
                parsed = formValue2.equals("true");
                break;
            case "surveillance.budgetMb":
                parsed = Integer.parseInt(formValue2);
                break;
            default:
                parsed = formValue2;
                break;
        }
        // The ifUnset form flag is passed to write as given; a false result from write gives 503
        // even though validation passed.
        if (!SettingsStore.write(shell, formValue, parsed, Objects.equals(HttpUtils.getFormValue(body, "ifUnset"), "true"))) {
            byte[] bytes6 = "Strike has no shell access, so it cannot save that".getBytes(x0.a_2.a);
            return new HttpResponse(503, "text/plain; charset=utf-8", bytes6, null, null, 24);
        }
        // After a budget change, the current volume's events directory is trimmed at once.
        // EvictionPlanner gets the saved budget in bytes, 1048576 per MB, so 300 becomes
        // 314572800, and the count of dropped events is logged. StorageProbe.stopAll runs even
        // when no volume is found.
        if (formValue.equals("surveillance.budgetMb")) {
            CameraEntry cameraEntry2 = (CameraEntry) ((Map) ((VolumeResolver) settings.first).discover2().store).get(LayerController.storageLocation());
            if (cameraEntry2 != null) {
                int optInt3 = SettingsStore.load().optInt("surveillance.budgetMb", 500);
                File eventsDir = StrikeUtilsKt.eventsDir(cameraEntry2);
                EventStore eventStore = new EventStore(eventsDir);
                int selectEvictions = new EvictionPlanner(eventStore, optInt3 * 1048576L, 0, 12).evict(null, null);
                if (selectEvictions > 0) {
                    AppLog.debug("Events", "dropped " + selectEvictions + " oldest events to stay under " + optInt3 + "");
                }
            }
            StorageProbe.stopAll();
        }
        // Changing the location or the enabled flag republishes the events directory through the
        // shell and also calls stopAll.
        if (formValue.equals("surveillance.location") || formValue.equals("surveillance.enabled")) {
            settings.publishEventsDir(shell);
            StorageProbe.stopAll();
        }
        // Success returns an empty JSON object.
        byte[] bytes7 = "{}".getBytes(x0.a_2.a);
        return new HttpResponse(200, "application/json", bytes7, null, null, 24);
    }

    /**
     * Kind 3: hands the socket and response to a ReportTask on its own thread, so the caller does
     * not wait for the transfer.
     */
    public void startClipStream(Socket peer, HttpResponse response) {
        new Thread(new ReportTask(this, peer, response, 11), "strike-clip").start();
    }

    /**
     * Requires an enabled form field, then reuses saveSetting's validation and side effects by
     * building a body for the surveillance.enabled key with the value inserted as given.
     */
    public HttpResponse setEnabled(String body) {
        String formValue = HttpUtils.getFormValue(body, "enabled");
        if (formValue == null) {
            byte[] bytes = "No state given".getBytes(x0.a_2.a);
            return new HttpResponse(400, "text/plain; charset=utf-8", bytes, null, null, 24);
        }
        return saveSetting("key=surveillance.enabled&value=" + formValue);
    }

    /**
     * Kind 4 only. Returns the current values, the mirror fields when the feature check passes,
     * and a per-location volume list. Every OptionSet key is first written as its stored string,
     * with the set's default. The typed puts that follow overwrite any same-named entry, so the
     * boolean, message and budget keys appear as booleans, text and an integer.
     */
    public HttpResponse describeSettings() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) SurveillanceSettings.settings.entrySet()) {
            String key = (String) entry.getKey();
            OptionSet value = (OptionSet) entry.getValue();
            jSONObject2.put(key, SettingsStore.getString(key, value.defaultValue));
        }
        jSONObject2.put("surveillance.enabled", SettingsStore.getBoolean("surveillance.enabled", false));
        jSONObject2.put("surveillance.screen", SettingsStore.getBoolean("surveillance.screen", false));
        jSONObject2.put("surveillance.nightBoost", SettingsStore.getBoolean("surveillance.nightBoost", false));
        jSONObject2.put("surveillance.previewCamera", SettingsStore.getBoolean("surveillance.previewCamera", false));
        jSONObject2.put("surveillance.keepWifi", SettingsStore.getBoolean("surveillance.keepWifi", false));
        jSONObject2.put("surveillance.restoreAdb", SurveillanceSettings.isRestoreAdb());
        // An unset message reports the deterrent notice label as its default.
        jSONObject2.put("surveillance.message", SettingsStore.getString("surveillance.message", NoticeStrings.label(NoticeType.DETERRENT)));
        jSONObject2.put("surveillance.budgetMb", SettingsStore.load().optInt("surveillance.budgetMb", 500));
        jSONObject.put("values", jSONObject2);
        PackageManager packageManager = ((Context) this.primary).getPackageManager();
        boolean sentryInstalled = false;
        try {
            packageManager.getPackageInfo("com.byd.sentrymode", 8192);
            sentryInstalled = true;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (WirelessAdb.hasFeature(sentryInstalled, DeviceProfiles.currentProfile(), PermissionCheck.hasNativeTransport())) {
            jSONObject.put("mirrors", true);
            // mirrorsSleep is read from the probe task held in tertiary.
            jSONObject.put("mirrorsSleep", ((Boolean) ((ProbeTask) this.tertiary).get()).booleanValue());
        }
        LruStore snapshot = ((VolumeResolver) ((LayerController) this.quaternary).first).discover2();
        Map volumes = (Map) snapshot.store;
        boolean pending = snapshot.flag;
        JSONArray array = null;
        // The volumes array stays null, and volumesJson receives null, while the discovery
        // snapshot or any volume's usage measurement is still pending, so the reply lists either
        // every location or none.
        measured: {
            if (!pending) {
                int capacity = MapUtils.mapCapacity(volumes.size());
                LinkedHashMap usage = new LinkedHashMap<>(capacity);
                for (Map.Entry entry : (Set<Map.Entry>) volumes.entrySet()) {
                    Object key = entry.getKey();
                    CameraEntry value = (CameraEntry) entry.getValue();
                    usage.put(key, StorageProbe.measureVolume(value, snapshot.timestamp));
                }
                // a volume still being measured leaves the volume list out
                for (Object item : usage.values()) {
                    if (((PendingValue) item).pending) {
                        break measured;
                    }
                }
                String currentVolumeKey = StorageHelper.currentStorageId();
                int optInt = SettingsStore.load().optInt("storage.budgetMb", 500);
                array = new JSONArray();
                // There is one entry per allowed location, in OptionSet order, including locations
                // with no discovered volume; only discovered ones gain the size fields.
                for (String location : (List<String>) ((OptionSet) MapUtils.getValue(SurveillanceSettings.settings, "surveillance.location")).values) {
                    CameraEntry cameraEntry = (CameraEntry) volumes.get(location);
                    PendingValue locationUsage = (PendingValue) usage.get(location);
                    JSONObject volumeJson = NetUtils.storageJson(location, cameraEntry, locationUsage != null ? (SizePair) locationUsage.value : null);
                    if (cameraEntry != null) {
                        int total = cameraEntry.totalMb;
                        Object measuredUsage = ((PendingValue) MapUtils.getValue(usage, location)).value;
                        Objects.requireNonNull(measuredUsage);
                        int usedMb = ((SizePair) measuredUsage).recordingsMb;
                        volumeJson.put("usedMb", usedMb);
                        int shared;
                        if (location.equals(currentVolumeKey)) {
                            shared = optInt;
                        } else {
                            shared = 0;
                        }
                        volumeJson.put("sharedMb", shared);
                        // usable asks whether at least 100 remains after the 256 reserve, counting
                        // space the recordings already use: total 4000, free 1000 and used 300
                        // give min(1044, 4000) = 1044, so true. ceilingMb is the bound saveSetting
                        // applies before its saved-budget allowance, for example 4000 - 256 - 500
                        // = 3244 on the current volume.
                        volumeJson.put("usable", Math.min(cameraEntry.freeMb + usedMb - 256, total) >= 100);
                        total -= 256;
                        volumeJson.put("ceilingMb", Math.max(total - shared, 100));
                    }
                    array.put(volumeJson);
                }
            }
        }
        String jSONObject3 = NetUtils.volumesJson(jSONObject, array).toString();
        byte[] bytes = jSONObject3.getBytes(x0.a_2.a);
        return new HttpResponse(200, "application/json", bytes, null, null, 24);
    }

    /**
     * Completes a WebSocket handshake; the accept value is the Base64 SHA-1 of the client key
     * joined with the standard WebSocket GUID. A null or empty key returns false without writing
     * anything, leaving the reply to the caller. On success the socket gets no read timeout and no
     * Nagle delay, the 101 reply is flushed, and a new LiveViewTask thread receives the socket and
     * stream along with the stream name and options.
     */
    public boolean upgradeToWebSocket(Socket peer, String webSocketKey, String streamName, String streamOptions, boolean browserPeer, boolean readOnly) throws IOException, NoSuchAlgorithmException {
        String computeWebSocketAccept;
        if (webSocketKey != null && webSocketKey.length() != 0) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] keyBytes = webSocketKey.concat("258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(x0.a_2.a);
            computeWebSocketAccept = Base64.getEncoder().encodeToString(digest.digest(keyBytes));
        } else {
            computeWebSocketAccept = null;
        }
        if (computeWebSocketAccept == null) {
            return false;
        }
        peer.setSoTimeout(0);
        peer.setTcpNoDelay(true);
        OutputStream outputStream = peer.getOutputStream();
        byte[] bytes = ("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + computeWebSocketAccept + "\r\n\r\n").getBytes(x0.a_2.a);
        outputStream.write(bytes);
        outputStream.flush();
        new Thread(new LiveViewTask(this, peer, outputStream, streamName, streamOptions, browserPeer, readOnly), "strike-live").start();
        return true;
    }

    /**
     * Only the request role (kind 5) formats itself, as Request{method=GET, url=...,
     * headers=[name:value, ...], tags={...}}. Headers are left out when there are none and tags
     * when the map is empty; every other role uses Object's default.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 5: {
                Map map = (Map) this.store;
                StringBuilder sb = new StringBuilder("Request{method=");
                sb.append((String) this.secondary);
                sb.append(", url=");
                sb.append((y0.q_2) this.primary);
                y0.o_2 headers = (y0.o_2) this.tertiary;
                if (headers.size() != 0) {
                    sb.append(", headers=[");
                    Iterator it = headers.iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        Object next = it.next();
                        int i2 = i + 1;
                        if (i < 0) {
                            e0.n_2.B();
                            throw null;
                        }
                        d0.b_2 pair = (d0.b_2) next;
                        String name = (String) pair.b;
                        String value = (String) pair.c;
                        // The separator goes before every header but the first.
                        if (i > 0) {
                            sb.append(", ");
                        }
                        sb.append(name);
                        sb.append(':');
                        sb.append(value);
                        i = i2;
                    }
                    sb.append(']');
                }
                if (!map.isEmpty()) {
                    sb.append(", tags=");
                    sb.append(map);
                }
                return sb.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Kind 0 only. Returns false unless hasPackage passes. It also refuses when the pid in the
     * watchdog pid file is one the probe in extra accepts and that process's command line contains
     * the script path. It refuses as well when any process under /proc runs a program named
     * strike_cam; otherwise it returns true.
     */
    public boolean canLaunch(String installation) {
        File file = (File) this.store;
        if (hasPackage(installation)) {
            String readFile = readFile(new File((String) this.quaternary), Integer.MAX_VALUE);
            watchdog: {
                if (readFile != null) {
                    String firstLine = x0.l_2.p0(readFile, '\n');
                    if (firstLine.length() != 0) {
                        // only a plain decimal pid is looked up
                        for (int i = 0; i < firstLine.length(); i++) {
                            char charAt = firstLine.charAt(i);
                            // Characters below '0' or from ':' upward are not ASCII digits. So
                            // 1234 passes, while 12a or self abandons the watchdog check and moves
                            // on to the /proc scan.
                            if ('0' > charAt || charAt >= ':') {
                                break watchdog;
                            }
                        }
                        Integer pid = x0.s_2.r(firstLine);
                        if (pid != null && (Boolean) ((q0.l_2) this.extra).d(pid)) {
                            String cmdline = readFile(new File(file, firstLine.concat("/cmdline")), Integer.MAX_VALUE);
                            if (cmdline != null) {
                                // NUL separators in cmdline are turned into line breaks before
                                // splitting, so each argument is compared whole with the script
                                // path.
                                List args = x0.l_2.b0(x0.t_2.y(cmdline, '\0', '\n'), new char[]{'\n'}, 0, 6);
                                if (!args.isEmpty()) {
                                    Iterator it = args.iterator();
                                    do {
                                        if (!it.hasNext()) {
                                            break watchdog;
                                        }
                                    } while (!Objects.equals((String) it.next(), (String) this.secondary));
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            // Every all-digit entry of /proc is read as a process. Its cmdline is read with a
            // 4079-byte cap, and the part of the first argument after its last '/' is compared
            // with strike_cam, so /x/strike_cam matches. A null listing skips the scan and allows
            // the launch.
            String[] list = file.list();
            if (list != null) {
                entries: for (String name : list) {
                    Objects.requireNonNull(name);
                    if (name.length() != 0) {
                        for (int i2 = 0; i2 < name.length(); i2++) {
                            char charAt = name.charAt(i2);
                            if ('0' > charAt || charAt >= ':') {
                                continue entries;
                            }
                        }
                        String readFile2 = readFile(new File(file, name.concat("/cmdline")), 4079);
                        if (readFile2 == null || !x0.l_2.i0(x0.l_2.j0(readFile2, '\0', readFile2), '/').equals("strike_cam")) {
                            continue;
                        }
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Kind 3 only. Writes a status line without reason phrase, then the content headers, the
     * response's own headers and fixed security headers, always with Connection: close. A response
     * with a clip streams that byte range from the file; otherwise the body array follows the
     * headers.
     */
    public void writeResponse(Socket socket, HttpResponse response) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        Map map = response.headers;
        ClipRecord clipRecord = response.clip;
        StringBuilder sb = new StringBuilder("HTTP/1.1 ");
        int status = response.status;
        sb.append(status);
        sb.append("\r\nContent-Type: ");
        sb.append(response.contentType);
        sb.append("\r\nContent-Length: ");
        // For clips, Content-Length is the range length, not the file size.
        sb.append(clipRecord != null ? clipRecord.length : response.body.length);
        sb.append("\r\n");
        if (clipRecord != null) {
            long j = clipRecord.start;
            sb.append("Accept-Ranges: bytes\r\n");
            // A 206 names the inclusive range: start 100, length 50 and total 1000 give bytes
            // 100-149/1000.
            if (status == 206) {
                sb.append("Content-Range: bytes ");
                sb.append(j);
                sb.append('-');
                sb.append(j + clipRecord.length - 1L);
                sb.append('/');
                sb.append(clipRecord.total);
                sb.append("\r\n");
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            sb.append((String) entry.getKey());
            sb.append(": ");
            sb.append((String) entry.getValue());
            sb.append("\r\n");
        }
        // no-store is added only when the response didn't set its own Cache-Control.
        if (!map.containsKey("Cache-Control")) {
            sb.append("Cache-Control: no-store\r\n");
        }
        String sb2 = sb.append("X-Frame-Options: DENY\r\nReferrer-Policy: no-referrer\r\nConnection: close\r\n\r\n")
                .toString();
        byte[] bytes = sb2.getBytes(x0.a_2.a);
        outputStream.write(bytes);
        ClipRecord clipRecord2 = response.clip;
        if (clipRecord2 != null) {
            ((ConcurrentHashMap) this.store).put(socket, System.nanoTime());
            // The switch to non-blocking needs a socket created from a SocketChannel, since
            // getChannel returns null otherwise. The nanoTime stored under the socket just before
            // marks the start of streaming, and every write that moves bytes refreshes it.
            SocketChannel channel = socket.getChannel();
            channel.configureBlocking(false);
            Selector open = Selector.open();
            try {
                // Registered for write readiness only (4 is SelectionKey.OP_WRITE), so select is
                // used just to wait when the channel accepts nothing.
                channel.register(open, 4);
                File parentFile = clipRecord2.file.getAbsoluteFile().getParentFile();
                Objects.requireNonNull(parentFile);
                RemoteHandler provider = StorageRegistry.defaultStorage;
                FileStore fileStore;
                // The clip's directory is opened through the default storage provider when it
                // resolves that directory, else as a plain LocalStorage.
                if (provider == null || (fileStore = provider.resolveDirectory(parentFile)) == null) {
                    fileStore = new LocalStorage(parentFile);
                }
                String name = clipRecord2.file.getName();
                FileHandle handle = fileStore.openRead(name);
                try {
                    long j2 = clipRecord2.start;
                    // One 64 KiB buffer is reused. Each pass reads at most the bytes still owed,
                    // at an explicit file position, so a range starting at 100 never reads before
                    // byte 100 or past start + length.
                    ByteBuffer allocate = ByteBuffer.allocate(65536);
                    int read;
                    for (long j3 = clipRecord2.length; j3 > 0L; j3 -= (long) read) {
                        ((Buffer) allocate).clear();
                        ((Buffer) allocate).limit((int) Math.min(allocate.capacity(), j3));
                        read = handle.channel.read(allocate, j2);
                        if (read > 0) {
                            j2 += (long) read;
                        }
                        // A file shorter than the advertised range fails with EOFException, after
                        // headers promising the full length have already gone out.
                        if (read < 0) {
                            throw new EOFException("The clip ended before its advertised length");
                        }
                        ((Buffer) allocate).flip();
                        while (allocate.hasRemaining()) {
                            if (channel.write(allocate) > 0) {
                                ((ConcurrentHashMap) this.store).put(socket, System.nanoTime());
                                continue;
                            }
                            // When a write moves no bytes, the thread waits up to 1000 ms for
                            // writability, then clears the selected keys so the next select can
                            // block again instead of returning at once.
                            open.select(1000L);
                            open.selectedKeys().clear();
                        }
                    }
                } catch (Throwable th) {
                    // On failure the file handle is passed to closeSafely with the throwable, and
                    // the outer handler does the same for the selector, before the failure
                    // propagates.
                    try {
                        throw th;
                    } finally {
                        CommonUtils.closeSafely(handle, th);
                    }
                }
                handle.close();
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    CommonUtils.closeSafely(open, th2);
                }
            }
            // Normal completion closes the selector here; the file handle was closed just above.
            CommonUtils.closeSafely(open, null);
            outputStream.flush();
            return;
        }
        outputStream.write(response.body);
        outputStream.flush();
    }

    /**
     * Launcher role (kind 0): the script, sentinel and watchdog pid paths come from LabelList,
     * processes are inspected under /proc, and extra holds the probe that canLaunch applies to the
     * watchdog pid.
     */
    public SurveillanceServer(RouteDispatcher launcher) {
        kind = 0;
        String scriptPath = LabelList.SCRIPT_PATH;
        String sentinelPath = LabelList.SENTINEL_PATH;
        String watchdogPidPath = LabelList.WATCHDOG_PID_PATH;
        File proc = new File("/proc");
        SignalProbe probe = SignalProbe.INSTANCE;
        this.primary = launcher;
        secondary = scriptPath;
        tertiary = sentinelPath;
        this.quaternary = watchdogPidPath;
        store = proc;
        this.extra = probe;
    }

    /**
     * Settings role (kind 4): builds its own LayerController and StorageHelper from the context
     * and shell. It also creates a nested cache role rooted at the heroes folder of the app cache
     * directory, which serveHero reaches through extra.
     */
    public SurveillanceServer(Context context, ShellExecutor shellExecutor, ProbeTask probeTask) {
        kind = 4;
        this.primary = context;
        this.secondary = shellExecutor;
        this.tertiary = probeTask;
        quaternary = new LayerController(context, shellExecutor);
        store = new StorageHelper(context, shellExecutor);
        extra = new SurveillanceServer(new File(context.getCacheDir(), "heroes"));
    }

    /**
     * Request role (kind 5): stores the parts as given, for newBuilder and toString to read back.
     */
    public SurveillanceServer(y0.q_2 url, String method, y0.o_2 headers, okhttp3.RequestBody body, Map tags) {
        kind = 5;
        this.primary = url;
        this.secondary = method;
        this.tertiary = headers;
        this.quaternary = body;
        this.store = tags;
    }

    /**
     * Server role (kind 3): the pool has 8 fixed threads and a queue of 16, so under the default
     * rejection policy further submissions throw RejectedExecutionException instead of queueing
     * without bound. store starts as an empty concurrent map from socket to last write time.
     */
    public SurveillanceServer(RemoteHub router, AccessHolder options) {
        kind = 3;
        this.primary = router;
        this.secondary = options;
        tertiary = new ThreadPoolExecutor(8, 8, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(16));
        quaternary = ConcurrentHashMap.newKeySet();
        store = new ConcurrentHashMap<>();
    }

    /**
     * Encoder role (kind 2): bits in defaults clear optional arguments, 8 for name, 0x10 for
     * mosaic and 0x20 for layouts. So defaults 0x28 yields a null name and empty layouts while
     * keeping the mosaic; the clock goes to store and the layouts to tertiary.
     */
    public SurveillanceServer(VideoEncoder session, IntPair output, q0.a_2 clock, String name, MosaicCopy mosaic, String layouts, int defaults) {
        kind = 2;
        if ((defaults & 8) != 0) {
            name = null;
        }
        if ((defaults & 0x10) != 0) {
            mosaic = null;
        }
        if ((defaults & 0x20) != 0) {
            layouts = "";
        }
        this.primary = session;
        this.quaternary = output;
        this.store = clock;
        this.secondary = name;
        this.extra = mosaic;
        this.tertiary = layouts;
    }
}
