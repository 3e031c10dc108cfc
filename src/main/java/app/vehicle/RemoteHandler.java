/*
 * Bundles several unrelated helpers into one class with four Object slots; each constructor
 * decides what the slots hold, and the methods cast them back to that shape. One shape reads
 * masked WebSocket-style control frames from a socket and writes text and pong frames back.
 * Another queues async HTTP calls under global and per-host limits and runs them on a lazily built
 * thread pool, and another caches reflective method lookups per class. The storage shapes build
 * clip listings, thumbnails and per-directory MediaStore volume handles, while the online shape
 * answers remote-access form actions with JSON. A method only works on an instance made by the
 * constructor whose slot types it expects; any other slot type fails with ClassCastException.
 */
package app.vehicle;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.ConnectionState;
import app.bridge.FileStamp;
import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.call.Function1;
import app.bridge.SocketInputStream;
import app.call.Supplier;
import app.camera.MediaRequestHandler;
import app.common.TextHelpers;
import app.device.SettingsStore;
import app.device.SocVersionReader;
import app.device2.Paths;
import app.device2.ShellExecutor;
import app.device2.SurveillanceServer;
import app.strike2.SignalingException;
import app.functions.Intrinsics;
import app.http.AsyncCall;
import app.http.HttpCall;
import app.io.FileIo;
import net.Lines;
import app.strike2.AccessGate;
import app.report.Durations;
import app.online.OnlineAccess;
import app.strike2.StrikePairRequest;
import app.strike2.PairedPhone;
import app.strike2.StrikePairing;
import app.strike2.NetUtils;
import app.dispatch.RouteDispatcher;
import app.report.StorageProbe;
import app.report.FileRecord;
import app.report.Durations;
import app.report.LocalAddresses;
import app.report.PairingCodes;
import app.report.ReopenLimits;
import app.storage.Asset;
import app.storage.FileClipStore;
import app.storage.FileStore;
import app.storage.MediaStoreClient;
import app.storage.MediaVolumeStorage;
import app.storage.MountIdFilter;
import app.storage.PathUtils;
import app.storage.RecordingSettings;
import app.storage.CameraEntry;
import app.storage.StorageCardsKt;
import app.storage.StorageHelper;
import app.support.CharArrays;
import app.support.Iterables;
import app.strike.Joiner;
import app.support.RecordingSupport;
import kotlin.text.Charsets;
import app.text.StringUtils;
import app.text.Strings;
import app.update.HttpDefaults;
import app.update.NamedThreadFactory;
import app.lang.Pair;
import app.ws.WebSocketSession;

public final class RemoteHandler {
   /**
    * Untyped slots whose meaning is set by the constructor used; only fourth and first are
    * reassignable, which the build-name, executor and single-field constructors rely on.
    */
   public final Object second;
   public final Object third;
   public Object fourth;
   public Object first;

   /**
    * Reflection-helper shape: third starts as an empty class-to-method-map cache that findMethod
    * fills lazily; second holds a ProbeSupplier built with 5.
    */
   public RemoteHandler(CarReadingSource source) {
      ProbeSupplier probes = new ProbeSupplier(5);
      this.first = source;
      this.second = probes;
      this.third = new HashMap<>();
   }

   // Reads masked control frames from the client: close ends the loop, ping is answered
   // with a pong and text frames go to the handler, at most 8 of them per second.
   public void readFrames(Function1 handler) {
      // Socket shape from the (SocketInputStream, OutputStream, ActionTask) constructor: first is
      // the input and fourth the closed flag.
      SocketInputStream input = (SocketInputStream) this.first;
      // Start of the current one-second rate window, measured with the monotonic nanoTime clock so
      // wall-clock changes cannot reset it.
      long windowStart = System.nanoTime();
      int requests = 0;
      try {
         // Loops until close() flips the flag, which another thread may do through sendText
         // failing or an external close.
         while (!((AtomicBoolean) this.fourth).get()) {
            int header = input.read();
            if (header < 0) {
               break;
            }
            int lengthByte = input.read();
            if (lengthByte < 0) {
               break;
            }
            // The low 4 bits are the opcode, and the 7-bit length fits only payloads up to 125
            // bytes, so no extended-length fields are ever read.
            int opcode = header & 0xf;
            int length = lengthByte & 0x7f;
            // Accepted: high nibble exactly 0x8 (FIN set, reserved bits clear), mask bit set,
            // opcode 8 to 10, or opcode 1 only when a handler exists; e.g. 0x81 is a final text
            // frame and 0x89 a ping. A close frame with a 1-byte body is rejected because a status
            // code needs 2 bytes.
            if ((header & 0xf0) != 128 || (lengthByte & 0x80) == 0 || length > 125
                  || (8 > opcode || opcode >= 11) && (opcode != 1 || handler == null) || opcode == 8 && length == 1) {
               throw new IOException("Invalid live control frame");
            }
            byte[] mask = new byte[4];
            int maskRead;
            // read may return fewer bytes than asked for, so it is repeated until all 4 mask bytes
            // arrive; a -1 midway means the peer closed.
            for (int offset = 0; offset < 4; offset += maskRead) {
               maskRead = input.read(mask, offset, 4 - offset);
               if (maskRead < 0) {
                  throw new IOException("closed mid frame");
               }
            }
            byte[] payload = new byte[length];
            int payloadRead;
            // Same partial-read loop for the payload; with length 0 it never runs and an empty
            // array is used.
            for (int offset = 0; offset < length; offset += payloadRead) {
               payloadRead = input.read(payload, offset, length - offset);
               if (payloadRead < 0) {
                  throw new IOException("closed mid frame");
               }
            }
            // Unmasks in place by XOR with the mask byte at index mod 4, e.g. byte 5 uses mask[1].
            for (int index = 0; index < length; index++) {
               payload[index] ^= mask[index % 4];
            }
            // Opcode 10 (pong) is skipped, 9 (ping) is echoed back with the same payload, and 8
            // (close) leaves the loop; only opcode 1 reaches the rate check.
            if (opcode != 1) {
               if (opcode != 8) {
                  if (opcode != 9) {
                     continue;
                  }
                  this.sendPong(payload);
                  continue;
               }
               break;
            }
            long now = System.nanoTime();
            // Fixed window: once a second has passed since windowStart the counter restarts, so 8
            // text frames fit in any one window and a 9th inside it throws.
            if (now - windowStart >= 1000000000L) {
               requests = 0;
               windowStart = now;
            }
            if (++requests > 8) {
               throw new IOException("Too many live requests");
            }
            handler.invoke(payload);
         }
      } catch (IOException e) {
      }
      // Reached on every exit path; close() is guarded by compareAndSet, so a close already done
      // by sendText is not repeated.
      this.close();
   }

   /**
    * Calls a public method by name: with no argument it looks up a no-arg method, otherwise one
    * taking a single String. A null target, a missing method or any reflective failure, including
    * an exception thrown by the method, yields null.
    */
   public Object invoke(Object target, String name, String argument) {
      if (target != null) {
         Method method = this.findMethod(target, name, argument != null);
         if (method != null) {
            try {
               if (argument == null) {
                  return method.invoke(target, (Object[]) null);
               }
               return method.invoke(target, argument);
            } catch (ReflectiveOperationException e) {
               return null;
            }
         }
      }
      return null;
   }

   public HttpResponse listClips(Integer start, Integer count, String expectedRevision) throws JSONException {
      // The snapshot carries the storage status (settings), current storage id (method), card clip
      // source (lock) and configured-directory clip source (entries).
      MediaRequestHandler snapshot = this.snapshot();
      FileRecord source = (FileRecord) snapshot.lock;
      String storageId = (String) snapshot.method;
      String mode = SettingsStore.getString("recording.mode", RecordingSettings.defaultValue("recording.mode"));
      LruStore status = (LruStore) snapshot.settings;
      // While the status flag is set, a pending response is returned instead of a listing; the
      // same happens when sources cannot be resolved.
      if (status.flag) {
         return NetUtils.pendingResponse(200);
      }
      LayerController listing = snapshot.resolveSources();
      if (listing == null) {
         return NetUtils.pendingResponse(200);
      }
      // The resolved pair holds the set of held clip ids first and the full clip list second.
      Object held = listing.first;
      List clips = (List) listing.second;
      String revision;
      // A revision digest is computed only for paged requests; without start it stays null, so any
      // non-empty expectedRevision then gets a 409.
      if (start == null) {
         revision = null;
      } else {
         revision = ReopenLimits.shortLimit.computeDigest(clips, storageId, status.timestamp, false, (Set) held);
      }
      // A non-empty expectedRevision that differs from the current digest means the listing
      // changed since the client read it, answered with 409 and no body.
      if (expectedRevision != null && expectedRevision.length() != 0 && !expectedRevision.equals(revision)) {
         return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
      }
      JSONArray array = new JSONArray();
      for (Asset clip : (List<Asset>) NetUtils.sublistPage(clips, start, count)) {
         JSONObject object = new JSONObject();
         String id = clip.name;
         boolean rear = clip.rear;
         boolean nativeOutput = clip.nativeOutput;
         Integer height = clip.height;
         object.put("id", id);
         String kindName = clip.kind.name();
         Locale locale = Locale.US;
         // Enum names are lowercased under Locale.US so the output does not depend on the device
         // locale.
         object.put("kind", TextHelpers.lowerCase(locale, "US", kindName, locale, "toLowerCase(...)"));
         object.put("date", clip.date);
         object.put("time", clip.time);
         object.put("bytes", clip.size);
         // rear takes precedence: rear=true gives nativeOutput true and layout "rear"; rear=false,
         // native=true gives "native"; both false gives "mosaic".
         object.put("nativeOutput", nativeOutput || rear);
         object.put("cameraLayout", rear ? "rear" : nativeOutput ? "native" : "mosaic");
         Integer width = clip.width;
         // Dimensions are emitted only when both are known, never one without the other.
         if (width != null && height != null) {
            object.put("width", width.intValue()).put("height", height.intValue());
         }
         if (((Set) held).contains(id)) {
            object.put("held", true);
         }
         if (start != null) {
            FileRecord clipSource;
            // Held clips are looked up in the configured clips directory source, others in the
            // card source; either may be null, and then no clipRevision is added.
            if (((Set) held).contains(id)) {
               clipSource = (FileRecord) snapshot.entries;
            } else {
               clipSource = source;
            }
            if (clipSource != null) {
               File file = ((FileClipStore) clipSource.source).clipFile(id);
               FileStamp stamp;
               if (file != null) {
                  stamp = Durations.stampFor(file, clip.identity);
               } else {
                  stamp = null;
               }
               // clipRevision is added only when the clip file exists and a stamp could be built
               // from it.
               if (stamp != null) {
                  object.put("clipRevision", Durations.buildKey("recording", storageId, status.timestamp, clipSource.file, clip.name, stamp));
               }
            }
         }
         array.put(object);
      }
      // The base status reports whether a card source exists, the storage id, status timestamp and
      // held-clip count, then mode and clips are added.
      JSONObject result = RecordingSupport.baseStatus(source != null, storageId, status.timestamp, ((Set) held).size());
      result.put("mode", mode);
      result.put("clips", array);
      // Paging metadata: total is the full clip count before sublistPage, with start and the
      // revision the client can send back later.
      if (start != null) {
         result.put("total", clips.size()).put("start", start.intValue()).put("revision", revision);
      }
      String json = result.toString();
      byte[] bytes = json.getBytes(Charsets.UTF_8);
      return new HttpResponse(200, "application/json", bytes, null, null, 24);
   }

   /**
    * Marks the socket session closed once and runs the onClose task only on the first call, so
    * repeated or concurrent closes run it once.
    */
   public void close() {
      if (((AtomicBoolean) this.fourth).compareAndSet(false, true)) {
         try {
            ((ActionTask) this.third).call();
         } catch (Exception e) {
            // the task may throw IOException without declaring it
            if (!(e instanceof IOException)) {
               // Exceptions other than IOException from the close task propagate to the caller;
               // IOException is swallowed.
               throw e;
            }
         }
      }
   }

   /**
    * Synchronized so concurrent first calls build a single pool in first.
    */
   public synchronized ExecutorService executorService() {
      if ((ThreadPoolExecutor) this.first == null) {
         TimeUnit unit = TimeUnit.SECONDS;
         SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
         String name = HttpDefaults.okHttpName + " Dispatcher";
         NamedThreadFactory factory = new NamedThreadFactory(name, false);
         // Core size 0 with a SynchronousQueue hands every task straight to an idle or new thread,
         // and idle threads exit after 60 seconds.
         this.first = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, factory);
      }
      return (ThreadPoolExecutor) this.first;
   }

   /**
    * Removal happens under the instance lock; a call not found means the bookkeeping is out of
    * step, so it fails loudly with AssertionError.
    */
   public void finished(ArrayDeque calls, Object call) {
      synchronized (this) {
         if (!calls.remove(call)) {
            throw new AssertionError("Call wasn't in-flight!");
         }
      }
      // Promotion runs after leaving the lock because it starts new calls, and the freed slot may
      // let a waiting call run.
      this.promoteAndExecute();
   }

   public void finished(AsyncCall call) {
      // The per-host counter is released before removal so the following promotion already sees
      // the freed host slot.
      call.callsPerHost.decrementAndGet();
      this.finished((ArrayDeque) this.third, call);
   }

   /**
    * Builds a fresh view on every call; nothing is cached between requests, so a card swap is
    * picked up on the next request.
    */
   public MediaRequestHandler snapshot() {
      LruStore status = ((StorageHelper) this.second).status();
      String storageId = StorageHelper.currentStorageId();
      File clipsDir = RecordingSupport.configuredDir("storage.clipsDir");
      StorageProbe directories = StorageProbe.INSTANCE;
      // Lister bound to StorageProbe.clips, stored in the snapshot's cache field for later
      // directory listing.
      RouteDispatcher lister = new RouteDispatcher(2, directories, StorageProbe.class, "clips",
            "clips$app_release(Ljava/io/File;J)Lcom/example/server/api/DirectorySnapshot;", 0, 0, 26);
      MediaRequestHandler snapshot = new MediaRequestHandler(0);
      snapshot.settings = status;
      snapshot.method = storageId;
      snapshot.cache = lister;
      // The card entry is looked up by the current storage id; when it is absent the card source
      // is null and only the configured directory may serve clips.
      CameraEntry card = (CameraEntry) ((Map) status.store).get(storageId);
      FileRecord source;
      if (card != null) {
         File cardClips = PathUtils.clipDirectory(card);
         FileClipStore store = new FileClipStore(cardClips);
         String path = card.root.getPath();
         // The held directory is the card root with its path normalized, paired with a clip store
         // over the card's clip directory.
         String heldPath = PathUtils.normalizePath(path);
         File heldDir = new File(heldPath);
         source = new FileRecord(store, heldDir);
      } else {
         source = null;
      }
      snapshot.lock = source;
      // The configured clips directory gets its own source, or null when the storage.clipsDir
      // setting gives no directory.
      snapshot.entries = clipsDir != null ? RecordingSupport.clipSource(new FileClipStore(clipsDir), clipsDir) : null;
      return snapshot;
   }

   /**
    * Two-level cache in third, class then method name; a failed lookup stores null so it is not
    * retried.
    */
   public Method findMethod(Object target, String name, boolean takesString) {
      Class<?> type = target.getClass();
      HashMap cache = (HashMap) this.third;
      Object methods = cache.get(type);
      if (methods == null) {
         methods = new HashMap<>();
         cache.put(type, methods);
      }
      Map byName = (Map) methods;
      // Entries are keyed by name only, not by takesString, so the first lookup for a name fixes
      // whether later calls get the no-arg or the String-arg method.
      if (!byName.containsKey(name)) {
         Method method = null;
         try {
            method = takesString ? type.getMethod(name, String.class) : type.getMethod(name, (Class<?>[]) null);
         } catch (NoSuchMethodException | SecurityException e) {
         }
         byName.put(name, method);
      }
      return (Method) byName.get(name);
   }

   /**
    * Shares the instance lock with sendText so a pong's header, payload and flush never interleave
    * with a text frame.
    */
   public void sendPong(byte[] payload) throws IOException {
      synchronized (this) {
         // After close the pong is dropped silently; a write failure propagates as IOException to
         // readFrames, which then closes the session.
         if (!((AtomicBoolean) this.fourth).get()) {
            ((OutputStream) this.second).write(HttpUtils.buildFrameHeader(10, payload.length));
            ((OutputStream) this.second).write(payload);
            ((OutputStream) this.second).flush();
            return;
         }
      }
   }

   /**
    * Moves waiting calls (second) into running (third) under the lock, then starts them outside it
    * so callbacks and executor work never hold the lock.
    */
   public void promoteAndExecute() {
      ArrayList executable = new ArrayList<>();
      synchronized (this) {
         Iterator iterator = ((ArrayDeque) this.second).iterator();
         while (iterator.hasNext()) {
            AsyncCall call = (AsyncCall) iterator.next();
            // Global cap: once 64 calls are running, scanning stops and the rest stay queued.
            if (((ArrayDeque) this.third).size() >= 64) {
               break;
            }
            // Per-host cap: a call whose host already has 5 in flight stays queued and the scan
            // moves on to later calls, so one busy host does not block others.
            if (call.callsPerHost.get() < 5) {
               iterator.remove();
               call.callsPerHost.incrementAndGet();
               executable.add(call);
               ((ArrayDeque) this.third).add(call);
            }
         }
         synchronized (this) {
            ((ArrayDeque) this.third).size();
            ((ArrayDeque) this.fourth).size();
         }
      }
      int size = executable.size();
      for (int index = 0; index < size; index++) {
         AsyncCall call = (AsyncCall) executable.get(index);
         ExecutorService service = this.executorService();
         HttpCall owner = call.owner;
         try {
            try {
               ((ThreadPoolExecutor) service).execute(call);
               continue;
            } catch (RejectedExecutionException e) {
               InterruptedIOException failure = new InterruptedIOException("executor rejected");
               failure.initCause(e);
               owner.noMoreExchanges(failure);
               call.callback.onFailure(owner.call, failure);
            }
         } catch (Throwable e) {
            this.finished(call);
            throw e;
         }
         // Reached only after a rejection was reported; finished also triggers another promotion
         // round.
         this.finished(call);
      }
   }

   /**
    * Synchronized with sendPong so frames are written whole; nothing is sent once the session is
    * closed.
    */
   public synchronized void sendText(String text) {
      if (((AtomicBoolean) this.fourth).get()) {
         return;
      }
      byte[] bytes = text.getBytes(Charsets.UTF_8);
      try {
         ((OutputStream) this.second).write(HttpUtils.buildFrameHeader(1, bytes.length));
         ((OutputStream) this.second).write(bytes);
         ((OutputStream) this.second).flush();
      } catch (IOException e) {
         this.close();
      }
   }

   /**
    * Media-volume shape: maps a directory to a cached MediaVolumeStorage keyed by its path without
    * trailing slashes, or null when the path is outside any usable volume.
    */
   public FileStore resolveDirectory(File dir) {
      String path = FileIo.pathOf(dir);
      char[] trailing = new char[1];
      int index = 0;
      trailing[0] = '/';
      // Trailing slashes are removed first so "dir/" and "dir" share one cache key.
      String trimmed = Strings.trimEnd(path, trailing);
      // The primary root is Paths.storageDir + "/emulated/" + the client's user id; paths below it
      // map to volume "external_primary".
      String primaryRoot = TextHelpers.append(Paths.storageDir + "/emulated/", ((MediaStoreClient) this.first).userId);
      Pair volume;
      // The trailing "/" in the check means the primary root itself does not count as inside it
      // and goes to the card branch instead.
      if (!StringUtils.startsWith(trimmed, primaryRoot + "/", false)) {
         String volumeId = StorageCardsKt.cardUuidFromPath(trimmed);
         if (volumeId == null) {
            return null;
         }
         Locale locale = Locale.ROOT;
         // The card UUID is lowercased with Locale.ROOT to form the volume name; names in the
         // filter's set are refused with null.
         String volumeName = TextHelpers.lowerCase(locale, "ROOT", volumeId, locale, "toLowerCase(...)");
         if (((Set) ((Supplier) this.second).get()).contains(volumeName)) {
            return null;
         }
         // Strips storageDir + "/" + UUID, then skips leading slashes, e.g. storageDir +
         // "/<uuid>/Clips" leaves "Clips".
         String rest = Strings.removePrefix(trimmed, (Paths.storageDir + "/").concat(volumeId));
         char[] leading = {'/'};
         int length = rest.length();
         CharSequence relative;
         while (true) {
            if (index >= length) {
               relative = "";
               break;
            }
            if (!CharArrays.contains(leading, rest.charAt(index))) {
               relative = rest.subSequence(index, rest.length());
               break;
            }
            index++;
         }
         String relativePath = relative.toString();
         volume = new Pair(volumeName, relativePath);
      } else {
         String relativePath = Strings.removePrefix(trimmed, primaryRoot + "/");
         volume = new Pair("external_primary", relativePath);
      }
      Object relativePath = volume.second;
      // An empty relative path is the volume root, for which no storage is made and null is
      // returned.
      if (((CharSequence) relativePath).length() != 0) {
         ConcurrentHashMap storages = (ConcurrentHashMap) this.fourth;
         Object storage = storages.get(trimmed);
         if (storage == null) {
            MediaVolumeStorage created = new MediaVolumeStorage((MediaStoreClient) this.first, (String) volume.first,
                  relativePath + "/", new File(trimmed), (File) this.third);
            // putIfAbsent makes concurrent callers share one instance; a loser's freshly built
            // storage is discarded and the winner's returned.
            storage = storages.putIfAbsent(trimmed, created);
            if (storage == null) {
               storage = created;
            }
         }
         return (FileStore) storage;
      }
      return null;
   }

   /**
    * Online shape: starts from the access description and adds browser access, connection state
    * and reachable URLs.
    */
   public HttpResponse onlineStatus(boolean canManage) throws JSONException {
      JSONObject status = ((OnlineAccess) this.first).describe();
      JSONObject browserAccess = new JSONObject().put("canManage", canManage);
      if (canManage) {
         // The access code is exposed only to managing clients, written as JSON null when no code
         // exists.
         Object code = ((AccessGate) ((AccessHolder) this.third).source).currentCode();
         browserAccess.put("code", code == null ? JSONObject.NULL : code);
      }
      status.put("browserAccess", browserAccess);
      Object connection = (JSONObject) ((Supplier) this.second).get();
      status.put("connection", connection == null ? JSONObject.NULL : connection);
      Iterable addresses = (Iterable) ((Supplier) this.fourth).get();
      int capacity = Iterables.sizeOrDefault(addresses);
      ArrayList urls = new ArrayList<>(capacity);
      Iterator iterator = addresses.iterator();
      while (iterator.hasNext()) {
         urls.add("http://" + (String) iterator.next() + ":8090/");
      }
      status.put("addresses", new JSONArray(urls));
      String json = status.toString();
      byte[] bytes = json.getBytes(Charsets.UTF_8);
      return new HttpResponse(200, "application/json", bytes, null, null, 24);
   }

   /**
    * Serves a clip image from the thumbnail server when a root holding the id and its file exist;
    * otherwise the missing-clip response reflects the current status and storage id.
    */
   public HttpResponse thumbnail(String id) {
      MediaRequestHandler snapshot = this.snapshot();
      FileRecord source = snapshot.findRoot(id);
      if (source != null) {
         File file = ((FileClipStore) source.source).clipFile(id);
         if (file != null) {
            return Lines.toResponse(((SurveillanceServer) this.fourth).resolveClip(file, id, null, null));
         }
      }
      return RecordingSupport.clipMissing((LruStore) snapshot.settings, (String) snapshot.method);
   }

   /**
    * Non-managing clients get 403 before the body is read; other declared exceptions propagate to
    * the caller.
    */
   public HttpResponse handleOnline(String body, boolean canManage) throws SignalingException, NoSuchAlgorithmException, JSONException {
      OnlineAccess online = (OnlineAccess) this.first;
      if (!canManage) {
         byte[] bytes = "Edit remote access settings from the car".getBytes(Charsets.UTF_8);
         return new HttpResponse(403, "text/plain; charset=utf-8", bytes, null, null, 24);
      }
      HttpResponse response;
      try {
         String requested = HttpUtils.getFormValue(body, "action");
         String action;
         // A body without an action is treated as toggle, which then needs enabled to be "true" or
         // "false".
         if (requested == null) {
            action = "toggle";
         } else {
            action = requested;
         }
         // Actions that break answer with the full online status; the rest return their own small
         // JSON object.
         switch (action) {
            case "regenerate":
               ((AccessHolder) this.third).closeAllSockets();
               break;
            case "forget":
               online.forget();
               break;
            case "method": {
               String method = HttpUtils.getFormValue(body, "method");
               online.setMethod(method == null ? "" : method);
               break;
            }
            case "phones": {
               Iterable phones = online.pairedPhones();
               ArrayList list = new ArrayList<>(Iterables.sizeOrDefault(phones));
               for (Iterator iterator = phones.iterator(); iterator.hasNext(); ) {
                  PairedPhone phone = (PairedPhone) iterator.next();
                  JSONObject entry = new JSONObject().put("id", phone.getId());
                  String name = phone.getName();
                  if (name != null) {
                     entry.put("name", name);
                  }
                  list.add(entry);
               }
               JSONArray array = new JSONArray(list);
               String json = new JSONObject().put("phones", array).toString();
               byte[] bytes = json.getBytes(Charsets.UTF_8);
               return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            case "reject":
            case "approve": {
               // action is read again here; the case is reached only by "reject" or "approve", so
               // approve is true only for "approve".
               boolean approve = Intrinsics.areEqual(HttpUtils.getFormValue(body, "action"), "approve");
               String requestId = HttpUtils.getFormValue(body, "requestId");
               online.respond(requestId == null ? "" : requestId, approve);
               JSONObject result = new JSONObject().put(approve ? "approved" : "rejected", true);
               String json = result.toString();
               byte[] bytes = json.getBytes(Charsets.UTF_8);
               return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            case "pairStatus": {
               String pairingId = HttpUtils.getFormValue(body, "pairingId");
               JSONObject result = new JSONObject().put("status", online.pairingStatus(pairingId == null ? "" : pairingId));
               String json = result.toString();
               byte[] bytes = json.getBytes(Charsets.UTF_8);
               return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            case "toggle": {
               String enabled = HttpUtils.getFormValue(body, "enabled");
               if (!Intrinsics.areEqual(enabled, "true") && !Intrinsics.areEqual(enabled, "false")) {
                  throw new IllegalArgumentException("Choose on or off");
               }
               online.setEnabled(Intrinsics.areEqual(enabled, "true"));
               break;
            }
            case "unpair": {
               String phoneId = HttpUtils.getFormValue(body, "phoneId");
               online.unpair(phoneId == null ? "" : phoneId);
               String json = new JSONObject().put("removed", true).toString();
               byte[] bytes = json.getBytes(Charsets.UTF_8);
               return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            case "requests": {
               String pairingId = HttpUtils.getFormValue(body, "pairingId");
               if (pairingId == null) {
                  pairingId = "";
               }
               // A missing pairing id becomes "" and must pass the same pattern as any other id,
               // or the request gets 400.
               if (!PairingCodes.idPattern().matches(pairingId)) {
                  throw new IllegalArgumentException("Invalid pairing identity");
               }
               // The time spent fetching pending requests is subtracted from each expiry, e.g.
               // expiresInMs 30000 after a 200 ms fetch reports 29800; requests whose expiry does
               // not exceed the elapsed time are dropped.
               long started = System.nanoTime();
               Iterable pending = online.pendingRequests();
               long elapsedMs = (System.nanoTime() - started) / 1000000L;
               ArrayList matching = new ArrayList<>();
               for (Object item : pending) {
                  StrikePairRequest request = (StrikePairRequest) item;
                  if (Intrinsics.areEqual(request.getPairingId(), pairingId) && request.expiresInMs > elapsedMs) {
                     matching.add(item);
                  }
               }
               ArrayList entries = new ArrayList<>(Iterables.sizeOrDefault(matching));
               int size = matching.size();
               int index = 0;
               while (index < size) {
                  Object item = matching.get(index);
                  index++;
                  StrikePairRequest request = (StrikePairRequest) item;
                  entries.add(new JSONObject().put("id", request.getStrikeId()).put("verificationCode", request.getVerificationCode())
                        .put("expiresInMs", request.expiresInMs - elapsedMs));
               }
               JSONArray array = new JSONArray(entries);
               String json = new JSONObject().put("requests", array).toString();
               byte[] bytes = json.getBytes(Charsets.UTF_8);
               return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            case "pair": {
               long started = System.nanoTime();
               StrikePairing pairing = online.startPairing();
               byte[] qr = PairingCodes.qrPng(pairing.qrContent());
               // The pairing window is 120000 ms minus the time spent starting the pairing and
               // drawing the QR, e.g. 1500 ms spent leaves 118500; if nothing is left the
               // IOException gives a 500 reply.
               long remaining = Durations.atLeastZero(120000L - (System.nanoTime() - started) / 1000000L);
               if (remaining == 0L) {
                  throw new IOException("Pairing expired");
               }
               JSONObject result = new JSONObject().put("pairing",
                     new JSONObject()
                     .put("qrDataUrl", "data:image/png;base64," + Base64.getEncoder().encodeToString(qr))
                     .put("shortCode", pairing.shortCode()).put("pairingId", pairing.pairingId()).put("expiresInMs", remaining));
               String json = result.toString();
               byte[] bytes = json.getBytes(Charsets.UTF_8);
               return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            case "save": {
               String method = HttpUtils.getFormValue(body, "method");
               // Missing form fields are passed on as empty strings, so validation of the values
               // rests with OnlineAccess.save.
               String methodValue = method == null ? "" : method;
               String name = HttpUtils.getFormValue(body, "name");
               String nameValue = name == null ? "" : name;
               String secret = HttpUtils.getFormValue(body, "secret");
               String secretValue = secret == null ? "" : secret;
               String mode = HttpUtils.getFormValue(body, "mode");
               online.save(methodValue, nameValue, secretValue, mode == null ? "" : mode);
               break;
            }
            case "retry":
               online.retry();
               break;
            case "cancelPairing": {
               String pairingId = HttpUtils.getFormValue(body, "pairingId");
               JSONObject result = new JSONObject().put("cancelled", online.cancelPairing(pairingId == null ? "" : pairingId));
               String json = result.toString();
               byte[] bytes = json.getBytes(Charsets.UTF_8);
               return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            default:
               throw new IllegalArgumentException("Choose an Online action");
         }
         return this.onlineStatus(canManage);
      } catch (IllegalArgumentException e) {
         // Validation errors become 400 with their own message, or a generic one when it is null.
         String message = e.getMessage();
         byte[] bytes = (message == null ? "Check the remote access settings" : message).getBytes(Charsets.UTF_8);
         response = new HttpResponse(400, "text/plain; charset=utf-8", bytes, null, null, 24);
      } catch (IllegalStateException e) {
         // State conflicts become 409 with their own message, or a generic one when it is null.
         String message = e.getMessage();
         byte[] bytes = (message == null ? "Remote access is busy" : message).getBytes(Charsets.UTF_8);
         response = new HttpResponse(409, "text/plain; charset=utf-8", bytes, null, null, 24);
      } catch (IOException e) {
         // I/O failures become 500 with a message picked by re-reading the action; a missing
         // action, toggle, save and other actions share the generic settings message.
         String action = HttpUtils.getFormValue(body, "action");
         String message;
         if (action == null) {
            message = "Cannot save the Online settings";
         } else {
            switch (action) {
               case "phones":
                  message = "Cannot load paired phones";
                  break;
               case "reject":
               case "approve":
                  message = "Cannot respond to pairing request";
                  break;
               case "pairStatus":
                  message = "Cannot load pairing status";
                  break;
               case "unpair":
                  message = "Cannot remove the phone";
                  break;
               case "requests":
                  message = "Cannot load pairing requests";
                  break;
               case "pair":
                  message = "Cannot create the pairing code";
                  break;
               case "cancelPairing":
                  message = "Cannot cancel pairing";
                  break;
               default:
                  message = "Cannot save the Online settings";
                  break;
            }
         }
         byte[] bytes = message.getBytes(Charsets.UTF_8);
         response = new HttpResponse(500, "text/plain; charset=utf-8", bytes, null, null, 24);
      }
      return response;
   }

   /**
    * Build-name shape: first is the name, second the source, third the build number parsed from
    * the second-to-last dot-separated part, and fourth the date encoded in it.
    */
   public RemoteHandler(String name, String source) {
      this.first = name;
      this.second = source;
      List parts = Strings.splitOn(name, new char[]{'.'}, 0, 6);
      String build = (String) Joiner.elementAt(parts, parts.size() - 2);
      LocalDate date = null;
      Number number;
      if (build != null) {
         // A part not matching the build id pattern is treated as absent, so third and fourth stay
         // null.
         if (!SocVersionReader.BUILD_ID_PATTERN.matches(build)) {
            build = null;
         }
         if (build != null) {
            number = Integer.parseInt(build);
         } else {
            number = null;
         }
      } else {
         number = null;
      }
      this.third = number;
      if (number != null) {
         // the build number carries the date as yymmdd followed by one more digit
         int value = number.intValue() / 10;
         try {
            // e.g. 1234567 gives 123456, year 2012, month 34, day 56; LocalDate.of throws and the
            // date stays null instead of failing construction.
            date = LocalDate.of(value / 10000 + 2000, value / 100 % 100, value % 100);
         } catch (DateTimeException e) {
         }
      }
      this.fourth = date;
   }

   /**
    * Storage shape used by snapshot, listClips and thumbnail; thumbnails are kept under the app
    * cache directory in "thumbs".
    */
   public RemoteHandler(Context context, ShellExecutor shell) {
      this.first = shell;
      this.second = new StorageHelper(context, shell);
      this.third = new LayerController(context, shell);
      this.fourth = new SurveillanceServer(new File(context.getCacheDir(), "thumbs"));
   }

   /**
    * Online shape used by onlineStatus and handleOnline; fourth finds local addresses for the
    * reachable URLs.
    */
   public RemoteHandler(OnlineAccess online, AccessHolder browsers, ConnectionState connection) {
      LocalAddresses addresses = LocalAddresses.finder;
      this.first = online;
      this.third = browsers;
      this.second = connection;
      this.fourth = addresses;
   }

   public RemoteHandler(List first, List second, List third, List fourth) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   public RemoteHandler(String message, String detail, JSONObject payload, List items) {
      this.first = message;
      this.second = detail;
      this.third = payload;
      this.fourth = items;
   }

   /**
    * Dispatcher shape: second is the waiting queue, third the running calls, fourth a further
    * deque, and first stays null until executorService builds the pool.
    */
   public RemoteHandler() {
      this.second = new ArrayDeque<>();
      this.third = new ArrayDeque<>();
      this.fourth = new ArrayDeque<>();
   }

   /**
    * Socket shape: the flag in fourth starts false and is set only by close(), which every reader
    * and writer checks.
    */
   public RemoteHandler(SocketInputStream input, OutputStream output, ActionTask onClose) {
      this.first = input;
      this.second = output;
      this.third = onClose;
      this.fourth = new AtomicBoolean(false);
   }

   /**
    * Media-volume shape: every MediaVolumeStorage gets the shared "media-locks" directory under
    * Paths.baseDir, and fourth caches storages by trimmed path.
    */
   public RemoteHandler(MediaStoreClient client, MountIdFilter filter) {
      File lockDir = new File(Paths.baseDir, "media-locks");
      this.first = client;
      this.third = lockDir;
      this.second = filter;
      this.fourth = new ConcurrentHashMap<>();
   }
}
