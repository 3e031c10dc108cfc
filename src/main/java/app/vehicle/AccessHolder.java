/*
 * Bundles unrelated jobs behind one class whose three Object slots (source, helper, state) are
 * filled differently by each constructor, with kind recording which constructor ran. Each method
 * casts the slots to the types its matching constructor stored, so it works only on a holder built
 * that way. The Supplier constructor feeds tryAcquire, getActiveEntry, updateFailureState and
 * pruneKeys, which share a failure map and one active lock. The AccessGate constructor feeds
 * handleRequest, isCarTokenValid, removeSocket and closeAllSockets, which share the set of
 * authenticated sockets. The File constructor feeds openClipStream, sourceFor and readClipJson,
 * and the segment constructor feeds measureBitLength and toString.
 */
package app.vehicle;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import org.json.JSONException;
import org.json.JSONObject;

import app.device2.CameraProcesses;
import app.device2.Paths;
import app.device2.ShellExecutor;
import app.device2.ShellUtils;
import app.device2.WirelessAdb;
import app.device2.AdbState;
import app.device2.CachedTimestamp;
import app.device2.CallSignature;
import app.device2.DaemonAction;
import app.strike2.AccessGate;
import app.strike2.CommonUtils;
import app.strike2.ConnectionOptions;
import app.storage.CardCheck;
import app.storage.DeviceMonitor;
import app.storage.StorageCallbacks;
import app.storage.StorageHelper;
import app.storage.UsbStorageIdentity;
import app.storage.UsbVolumes;
import app.storage.UsbStorageSelection;
import app.events.SurveillanceSettings;
import app.bridge.HttpUtils;
import app.bridge.HttpResponse;
import app.bridge.FileStamp;
import app.bridge.ResponseFactory;
import app.bridge.ClipStateException;
import app.bridge.ClipSlotException;
import app.bridge.ClipTransferException;
import app.bridge.ClipLookupFunction;
import app.strike.Logger;
import app.strike.ArrayUtils;
import kotlin.collections.CollectionsKt;
import app.strike.MapUtils;
import app.text.Joiner;
import app.text.StringUtils;
import app.common.Strings;
import app.core.CameraGuard;
import app.core.EnumIndex;
import app.device.AppLog;
import app.device.ReadProcFunction;
import app.device.ThermalZoneLister;
import app.call.BooleanSetter;
import app.call.Mapper;
import app.call.Supplier;
import app.locks.LockEntry;
import app.ui.RecordingOptions;
import net.Lines;
import app.qrcode.EncodingMode;
import app.qrcode.SymbolInfo;
import app.qrencoder.EncoderMatch;
import app.qrencoder.SegmentEntry;
import app.qrencoder.SegmentNode;
import app.qrencoder.VersionChecks;

/**
 * Call a method only on a holder built by the constructor that fills the slots it casts; a
 * mismatch fails with ClassCastException at the first cast.
 */
public final class AccessHolder {
    /**
     * Set once by each constructor. Only toString reads it, and only value 1 changes its output.
     */
    public final int kind;

    /**
     * Final, so its role is fixed by the constructor. It is a clock, a gate, a folder, a segment
     * list or another object, depending on kind.
     */
    public final Object source;

    /**
     * Not final: the segment constructor assigns it only after the version search, and the generic
     * constructors may pass anything.
     */
    public Object helper;

    /**
     * Mutable slot that holds the active lock, the last camera package or the socket set. Methods
     * that change it are the ones declared synchronized or run from synchronized callers.
     */
    public Object state;

    public AccessHolder(Object target, Object call, Object shape, int value) {
        this.kind = value;
        this.source = target;
        this.helper = call;
        this.state = shape;
    }

    /**
     * A null lock is ignored. A failed close is not rethrown: it is printed to standard output
     * with the current epoch milliseconds in front and flushed at once.
     */
    public static void releaseCameraLock(RandomAccessFile lock) {
        if (lock != null) {
            try {
                lock.close();
            } catch (IOException ignored) {
                String message = Strings.concatNumber(System.currentTimeMillis(), " warn Lock camera lock release failed");
                System.out.println(message);
                System.out.flush();
            }
        }
    }

    /**
     * Expiry is lazy: a lock is dropped only when this method sees now >= expiresAt. For example,
     * with expiresAt 160000, a call at 159999 returns the lock and a call at 160000 clears state
     * and returns null.
     */
    public LockEntry getActiveEntry() {
        long now = ((Number) ((Supplier) this.source).get()).longValue();
        LockEntry current = (LockEntry) this.state;
        if (current != null) {
            if (now >= current.expiresAt) this.state = null;
            return (LockEntry) this.state;
        }
        return null;
    }

    /**
     * Grants a 60 s lock to a clip only when no other lock is active, the clip has a recorded
     * failure, at least 30 s have passed since that failure, and the clip's cooldown has ended.
     * For example, with a failure at 100000 and now at 130000, 30000 is not below 30000, so it
     * passes. The lock then runs to 190000 and the next attempt waits until 730000.
     */
    public boolean tryAcquire(String clipName) {
        if (getActiveEntry() != null) return false;
        CachedTimestamp entry = (CachedTimestamp) ((HashMap) this.helper).get(clipName);
        if (entry == null) return false;
        Long deadline = entry.epochMillis;
        if (deadline == null) return false;
        long failedAt = (Long) ((Number) deadline).longValue();
        long now = ((Number) ((Supplier) this.source).get()).longValue();
        // elapsedMillis is used here as the earliest time of the next attempt. updateFailureState
        // starts it at 0, so the first attempt is limited only by the 30 s rule.
        if (now - failedAt < 30_000L || now < entry.elapsedMillis) {
            return false;
        }
        LockEntry lock = new LockEntry();
        lock.owner = clipName;
        lock.expiresAt = now + 60_000L;
        this.state = lock;
        // Sets a 10 min cooldown even if the attempt later succeeds. updateFailureState clears
        // only the failure time on success, not this value.
        entry.elapsedMillis = now + 600_000L;
        return true;
    }

    /**
     * Returns false only when no resumed package is known. Otherwise state ends up holding the
     * resumed package if it is in CAMERA_PACKAGES, or null, and onChange gets an opened or closed
     * message when r0.h_2.a(active, state) does not hold.
     */
    public boolean updateCameraView() {
        Mapper onChange = (Mapper) this.helper;
        String resumed = (String) ((DispatchTask) this.source).resumedPackage();
        if (resumed == null) return false;
        // A resumed app outside the camera list counts as closed, so switching from a camera app
        // to any other app reports the old package as closed.
        String active = CameraProcesses.CAMERA_PACKAGES.contains(resumed) ? resumed : null;
        if (r0.h_2.a(active, (String) this.state)) return true;
        if (active != null) onChange.apply(new StringBuilder("the car's camera view opened (").append(active).append(")").toString());
        else onChange.apply(new StringBuilder("the car's camera view closed (").append((String) this.state).append(")").toString());
        this.state = active;
        return true;
    }

    /**
     * Asks a helper process, started through app_process with this APK on its classpath, to
     * inspect or grant the volume. It then checks the JSON it returns against the live USB device
     * list. A null is returned whenever the uuid is malformed, the shell yields nothing, the uuid
     * differs, the device is missing or ambiguous, its ids differ, or it is not mass storage.
     */
    public UsbStorageSelection findUsbVolume(String uuid, UsbManager usb, boolean privileged) throws JSONException {
        if (!UsbVolumes.isUuid(uuid)) return null;
        String apk = ((StrikeApp) this.source).getApplicationInfo().sourceDir;
        // Each apostrophe in the APK path becomes '"'"', which closes the single-quoted argument,
        // adds a double-quoted apostrophe and reopens it, so the path stays one shell word.
        String classpath = StringUtils.replace(apk, "'", "'\"'\"'");
        String mode = privileged ? "grant" : "inspect";
        // The KILL timeout ends the helper after 10 s, so a hung helper cannot block this call
        // past that.
        StringBuilder dex = new StringBuilder("timeout -s KILL 10 env CLASSPATH='").append(classpath).append("' app_process /system/bin com.brarobex.recording.UsbStorageGrant ").append(mode).append(" '");
        dex.append(uuid);
        dex.append("'");
        String response = ((ShellExecutor) this.helper).run(dex.toString());
        if (response == null) return null;
        // Missing keys or a non-JSON reply throw JSONException out of this method instead of
        // returning null.
        JSONObject json = new JSONObject(response);
        String volumeId = json.getString("volumeId");
        String volumeUuid = json.getString("uuid");
        String devicePath = json.getString("blockPath");
        String blockPath = json.getString("usbPath");
        String deviceName = json.getString("deviceName");
        int vendorId = json.getInt("vendorId");
        int productId = json.getInt("productId");
        UsbStorageIdentity storage = new UsbStorageIdentity(volumeId, volumeUuid, devicePath, blockPath, deviceName, vendorId, productId);
        // The case-insensitive comparison means "ABCD-1234" from the helper matches a requested
        // "abcd-1234".
        if (!volumeUuid.equalsIgnoreCase(uuid)) return null;
        Iterable devices = usb.getDeviceList().values();
        UsbDevice device = null;
        boolean found = false;
        // only a device whose name matches exactly once is accepted
        for (Object candidate : devices) {
            // Non-matching names are skipped. The first match is kept, and a second match clears
            // the choice and stops the loop, so two devices with the same name give null.
            if (!r0.h_2.a(((UsbDevice) candidate).getDeviceName(), storage.deviceName)) continue;
            if (!found) {
                found = true;
                device = (UsbDevice) candidate;
                continue;
            }
            device = null;
            break;
        }
        UsbDevice usbDevice = device;
        if (usbDevice == null) return null;
        // Vendor and product ids from the helper must equal the live device's, so a device swapped
        // under the same name is rejected.
        if (usbDevice.getVendorId() != storage.vendorId || usbDevice.getProductId() != storage.productId) return null;
        if (!UsbVolumes.describeDevice(usbDevice).isMassStorage()) return null;
        return new UsbStorageSelection(storage, usbDevice);
    }

    /**
     * Takes one snapshot from the shell executor, the device monitor's last ADB state, the
     * surveillance setting, location permission, the camera-closed check and the wireless ADB
     * streaming flag. Nothing is cached.
     */
    public RecordingOptions buildStatus() {
        boolean recording = ((ShellExecutor) this.helper).isRecording();
        AdbState adbState = ((DeviceMonitor) this.state).status.lastState;
        SurveillanceSettings surveillanceSettings = SurveillanceSettings.INSTANCE;
        boolean surveillanceAdb = SurveillanceSettings.isRestoreAdb();
        boolean locationGranted = ShellUtils.isLocationGranted((StrikeApp) this.source);
        CameraGuard cameraGuard = RecorderRevival.cameraGuard;
        boolean cameraClosed = CameraGuard.isCameraClosed((StrikeApp) this.source);
        boolean adbStreaming = WirelessAdb.streaming;
        return new RecordingOptions(recording, adbState, surveillanceAdb, locationGranted, cameraClosed, adbStreaming);
    }

    /**
     * Adds up, for each segment, a 4-bit header, the count field width for this symbol and a
     * payload size picked by the mode's ordinal. Ordinals not listed add no payload bits.
     */
    public int measureBitLength(SymbolInfo symbolInfo) {
        int totalBits = 0;
        for (Object entry : (ArrayList) this.source) {
            SegmentEntry segment = (SegmentEntry) entry;
            int length = segment.count;
            EncodingMode encodingMode = segment.mode;
            int countBits = encodingMode.countBits(symbolInfo);
            // 4 bits of mode header plus the character count field
            int size = countBits + 4;
            switch (encodingMode.ordinal()) {
                case 1:
                    // Groups of three cost 10 bits, with 7 or 4 bits for a leftover two or one.
                    // For example, length 7 gives 2*10 + 4 = 24 payload bits.
                    size += (length / 3) * 10;
                    size += switch (length % 3) {
                        case 2 -> 7;
                        case 1 -> 4;
                        default -> 0;
                    };
                    break;
                case 2:
                    // Pairs cost 11 bits and a single leftover costs 6. For example, length 5
                    // gives 2*11 + 6 = 28.
                    size += (length / 2) * 11;
                    if (length % 2 == 1) size += 6;
                    break;
                case 4:
                    size += segment.byteCount() * 8;
                    break;
                case 5:
                    // Replaces the running size instead of adding to it, so this mode costs
                    // countBits + 12 no matter its length.
                    size = countBits + 12;
                    break;
                case 6:
                    size += length * 13;
                    break;
            }

            totalBits += size;
        }
        return totalBits;
    }

    /**
     * Routes in order: the security prefix, the access status, login, public GET pages and assets,
     * the authentication check, and the /lock redirect. A null return means none of these handled
     * the request. An authenticated request also registers its socket so closeAllSockets can drop
     * it later.
     */
    public HttpResponse handleRequest(String method, String path, String body, String cookieHeader, boolean tls, Socket socket, ClipLookupFunction loader) throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
        String browserId = HttpUtils.getCookie(cookieHeader, "strike_browser");
        if (StringUtils.startsWith(path, "/api/security", false)) {
            return HttpUtils.lockedResponse();
        }
        if (path.equals("/api/access")) {
            if (!method.equals("GET")) {
                return ResponseFactory.methodNotAllowed();
            }
            String response = new JSONObject().put("authenticated", ((AccessGate) this.source).isAuthenticated(browserId)).toString();
            byte[] bytes = response.getBytes(x0.a_2.a);
            // The last constructor argument is passed through unchanged; its meaning is set by
            // HttpResponse.
            return new HttpResponse(200, "application/json", bytes, null, null, 24);
        }
        if (path.equals("/api/access/login")) {
            if (!method.equals("POST")) {
                return ResponseFactory.methodNotAllowed();
            }
            String code;
            try {
                // A body without the field logs in with an empty code, which then fails the digest
                // comparison. A malformed body gets a 400 before any attempt is counted.
                code = HttpUtils.getFormValue(body, "code");
                if (code == null) code = "";
            } catch (IllegalArgumentException e) {
                return HttpUtils.error("Enter the access code", 400, 0);
            }
            ConnectionOptions result;
            AccessGate gate = (AccessGate) this.source;
            // All failure counters and the lockout time are read and written under the gate's
            // monitor, so parallel logins cannot skip an increment or a lockout.
            synchronized (gate) {
                SessionEntry accessCode = gate.holder;
                if (accessCode == null) {
                    result = new ConnectionOptions(null, 0, 3);
                } else {
                    long now = ((Number) gate.clock.get()).longValue();
                    long until = gate.lockedUntil;
                    if (now < until) {
                        // Rounds the remaining wait up to whole seconds. For example, 1500 ms left
                        // gives (1500 + 999) / 1000 = 2.
                        result = new ConnectionOptions(null, (int) ((until - now + 999) / 1000), 5);
                    } else {
                        Number last = gate.lastFailure;
                        // After 10 min with no failures, all counters reset before this attempt is
                        // judged, so a user who paused is not held at a high backoff level.
                        if (last != null && now - last.longValue() >= 600_000L) {
                            gate.failedAttempts = 0;
                            gate.backoffLevel = 0;
                            gate.lockedUntil = Long.MIN_VALUE;
                            gate.lastFailure = null;
                        }
                        SecureRandom secureRandom = AccessGate.RANDOM;
                        String digest = CameraGuard.codeDigest(code);
                        // The digest of the submitted code is compared byte for byte with the
                        // stored one through MessageDigest.isEqual. A null digest counts as a
                        // wrong code.
                        if (digest == null || !MessageDigest.isEqual(((String) accessCode.code).getBytes(x0.a_2.b), digest.getBytes(x0.a_2.b))) {
                            gate.lastFailure = Long.valueOf(now);
                            gate.failedAttempts++;
                            // every fifth failure locks out for 30 s, doubling up to 300 s
                            if (gate.failedAttempts >= 5) {
                                gate.failedAttempts = 0;
                                // The shift uses the level before it is raised. Levels 0 to 4 give
                                // 30, 60, 120, 240 and min(300, 480) = 300 s, and the level stops
                                // at 4, so every later lockout is 300 s.
                                int seconds = Math.min(300, 30 << gate.backoffLevel);
                                gate.backoffLevel = Math.min(4, gate.backoffLevel + 1);
                                gate.lockedUntil = now + ((long) seconds * 1000L);
                                result = new ConnectionOptions(null, seconds, 5);
                            } else {
                                result = new ConnectionOptions(null, 0, 7);
                            }
                        } else {
                            gate.failedAttempts = 0;
                            gate.backoffLevel = 0;
                            gate.lockedUntil = Long.MIN_VALUE;
                            gate.lastFailure = null;
                            // The token's issue time comes from timeSource, a different supplier
                            // from the clock used for lockouts.
                            long now2 = ((Number) gate.timeSource.get()).longValue();
                            long now3 = now2 / 1000;
                            byte[] bytes = new byte[24];
                            AccessGate.RANDOM.nextBytes(bytes);
                            // version, issue time, expiry 90 days later, random nonce, then the signature
                            String str = new StringBuilder().append("1.").append(now3).append(".").append(7_776_000L + now3).append(".").append(CameraGuard.encode(bytes)).toString();
                            StringBuilder sb = new StringBuilder(str);
                            sb.append(".");
                            // The signature covers the whole dotted string before it, using the
                            // key stored with the access code.
                            byte[] signature = CameraGuard.sign(str, (byte[]) accessCode.key);
                            sb.append(CameraGuard.encode(signature));
                            String signed = sb.toString();
                            result = new ConnectionOptions(signed, 0, 6);
                        }
                    }
                }
            }
            // Outcomes are checked in this order: no code configured (503), lockout (429 with the
            // wait in seconds), then a null token for a wrong code (401).
            if (result.enabled) return HttpUtils.error("Set an access code in the car first", 503, 0);
            int retryAfter = result.maxAttempts;
            if (retryAfter > 0) return HttpUtils.error("Too many tries. Wait before trying again", 429, retryAfter);
            String token = result.tag;
            if (token == null) return HttpUtils.error("Wrong access code", 401, 0);
            String response = new JSONObject().put("ok", true).toString();
            byte[] bytes = response.getBytes(x0.a_2.a);
            // Secure is added only when the request came over TLS. HttpOnly keeps the token away
            // from page scripts.
            String cookie = Strings.concat("strike_browser=", token, "; Path=/; HttpOnly; SameSite=Lax; Max-Age=7776000", tls ? "; Secure" : "");
            Map headers = MapUtils.mapOf(new d0.b_2("Set-Cookie", cookie));
            return new HttpResponse(200, "application/json", bytes, null, headers, 8);
        }
        if (method.equals("GET")) {
            // The access page, language paths and the listed assets are served before
            // authentication, so the login page can load its own styles and scripts.
            if (r0.h_2.a(ResponseFactory.normalizePath(path), "/access") || HttpUtils.isLanguagePath(path)) return (HttpResponse) loader.apply2(path);
            switch (path) {
                case "/css/tokens.css":
                case "/js/access.js":
                case "/css/strike.css":
                case "/js/session.js":
                case "/favicon.png":
                case "/js/shell.js":
                case "/css/strike.rtl.css":
                case "/img/wordmark.webp":
                    return (HttpResponse) loader.apply2(path);
            }
        }
        boolean authenticated;
        // The check and the insert happen together under this holder's monitor, which
        // closeAllSockets also takes. A socket therefore cannot be added after a reset has already
        // cleared the set.
        synchronized (this) {
            authenticated = ((AccessGate) this.source).isAuthenticated(browserId);
            if (authenticated) ((HashSet) this.state).add(socket);
        }
        if (!authenticated) {
            // A GET whose path normalizes gets the access page instead of an error; other requests
            // get 401 text.
            return method.equals("GET") && ResponseFactory.normalizePath(path) != null
                    ? (HttpResponse) loader.apply2("/access")
                    : HttpUtils.error("Enter the access code", 401, 0);
        }
        if (method.equals("GET") && r0.h_2.a(ResponseFactory.normalizePath(path), "/lock")) {
            Map map = MapUtils.mapOf(new d0.b_2("Location", "/"));
            return new HttpResponse(302, "text/plain; charset=utf-8", null, null, map, 12);
        }
        return null;
    }

    /**
     * Reads the stamp of a clip's metadata file and closes the stream on both paths. If the stamp
     * reader throws, closeSafely gets that error, which stays the one thrown. Returns null when
     * the metadata file does not exist.
     */
    public FileStamp sourceFor(String clipName) throws IOException {
        Closeable closeable = openClipStream(clipName);
        if (closeable != null) {
            Mapper stampReader = (Mapper) this.state;
            Object stamp;
            try {
                stamp = stampReader.apply(closeable);
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CommonUtils.closeSafely(closeable, error);
                }
            }
            closeable.close();
            return (FileStamp) stamp;
        }
        return null;
    }

    public boolean isCarTokenValid(InetAddress from, String hostHeader, String cookieHeader, boolean tls) {
        if (tls) return false;
        if (!from.isLoopbackAddress()) return false;
        if (!hostHeader.equals("127.0.0.1:8090")) return false;
        String supplied = HttpUtils.getCookie(cookieHeader, "strike_car");
        if (supplied == null) return false;
        String carToken = (String) this.helper;
        return MessageDigest.isEqual(carToken.getBytes(x0.a_2.b), supplied.getBytes(x0.a_2.b));
    }

    public synchronized void removeSocket(Socket socket) {
        ((HashSet) this.state).remove(socket);
    }

    /**
     * A TRUE answer clears the clip's failure time and releases the lock if this clip holds it. A
     * FALSE answer records a failure only when the detail mentions an I/O error in either wording,
     * case-insensitively. A null answer changes nothing.
     */
    public void updateFailureState(String fileName, CardCheck checked) {
        HashMap failedAt = (HashMap) this.helper;
        String detail = checked.detail;
        Boolean answered = checked.answered;
        if (r0.h_2.a(answered, Boolean.TRUE)) {
            CachedTimestamp clip = (CachedTimestamp) failedAt.get(fileName);
            if (clip != null) clip.epochMillis = null;
            LockEntry activeClip = (LockEntry) this.state;
            if (r0.h_2.a(activeClip != null ? (String) activeClip.owner : null, fileName)) this.state = null;
            return;
        }
        if (!r0.h_2.a(answered, Boolean.FALSE)) return;
        String normalized = detail;
        if (!(normalized != null && Joiner.contains(normalized, "I/O error", true)) && !(normalized != null && Joiner.contains(normalized, "Input/output error", true))) return;
        CachedTimestamp clip = (CachedTimestamp) failedAt.get(fileName);
        if (clip == null) {
            clip = new CachedTimestamp();
            clip.epochMillis = null;
            clip.elapsedMillis = 0;
            failedAt.put(fileName, clip);
        }
        // Keeps the earliest failure time, so repeated errors do not push back the 30 s wait in
        // tryAcquire.
        if (clip.epochMillis == null) {
            clip.epochMillis = (Long) ((Supplier) this.source).get();
        }
    }

    public InputStream openClipStream(String fileName) throws IOException {
        // Only a trailing .mp4 is swapped, so "clip.mp4" opens "clip.json" and "clip.mov" opens
        // "clip.mov.json".
        String metadataPath = Joiner.removeSuffix(fileName, ".mp4").concat(".json");
        try {
            return (InputStream) ((BooleanSetter) this.helper).apply((File) this.source, metadataPath);
        } catch (Exception error) {
            // the opener may throw IOException without declaring it
            if (!(error instanceof IOException)) throw error;
            Throwable cause = error.getCause();
            // Only an IOException caused by ENOENT becomes null; every other failure propagates.
            if (!(cause instanceof ErrnoException) || ((ErrnoException) cause).errno != OsConstants.ENOENT) throw error;
            // a missing metadata file is not an error
            return null;
        }
    }

    /**
     * Returns null only when the metadata is missing and no stamp was expected. Otherwise the
     * stamp must match both before and after reading, and the text must pass strict UTF-8
     * decoding, a structural scan and JSONObject parsing. Each failure maps to ClipStateException,
     * ClipTransferException or ClipSlotException.
     */
    public JSONObject readClipJson(String clipName, FileStamp expectedStamp) throws IOException {
        Mapper stampReader = (Mapper) this.state;
        InputStream stream = openClipStream(clipName);
        if (stream == null) {
            if (expectedStamp != null) throw new ClipStateException();
            return null;
        }
        JSONObject document;
        try {
            // A present file with no expected stamp is a state error, just like a missing file
            // with an expected stamp.
            if (expectedStamp == null || !r0.h_2.a(stampReader.apply(stream), expectedStamp)) {
                throw new ClipStateException();
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = stream.read(buffer);
                if (read < 0) break;
                if (read != 0) {
                    // Written as a subtraction so the sum cannot overflow. The total is capped at
                    // 2 MiB: at 2097000 bytes, a 200-byte read fails because 2097000 > 2096952.
                    if (output.size() > 2097152 - read) {
                        throw new ClipTransferException();
                    }
                    output.write(buffer, 0, read);
                }
            }
            // A second stamp check after reading catches a file that was replaced or changed
            // during the read.
            if (!r0.h_2.a(stampReader.apply(stream), expectedStamp))
                 throw new ClipStateException();
            byte[] bytes = output.toByteArray();
            String text;
            try {
                CharsetDecoder decoder = x0.a_2.a.newDecoder();
                CodingErrorAction reportErrors = CodingErrorAction.REPORT;
                // REPORT makes invalid byte sequences throw instead of being replaced, so such
                // bytes are rejected instead of parsed.
                decoder.onMalformedInput(reportErrors).onUnmappableCharacter(reportErrors);
                text = decoder.decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException invalidText) {
                throw new ClipSlotException();
            }
            // accept only plain JSON: no comments, single quotes or stray separators,
            // strings only where a value or key may start, bounded nesting and element count
            boolean ok = true;
            int index = 0;
            int depth = 0;
            boolean quoted = false;
            char last = 0;
            int elements = 0;
            int length = text.length();
            boolean escaped = false;
            loop: while (index < length) {
                char current = text.charAt(index);
                // Inside a string, only the backslash and the closing quote matter. The character
                // after a backslash is skipped, so \" does not end the string.
                if (quoted) {
                    if (escaped) {
                        escaped = false;
                        index++;
                        continue loop;
                    }
                    if (current == '\\') {
                        escaped = true;
                        index++;
                        continue loop;
                    }
                    if (current == '"') quoted = false;
                    index++;
                    continue loop;
                }
                switch (current) {
                    case '"' -> {
                        // A string may follow only {, [, comma or colon. For example, [1 "x"]
                        // fails because the last non-space character before the quote is 1.
                        if (!ArrayUtils.contains(new char[]{'{', '[', ',', ':'}, last)) {
                            ok = false;
                            break loop;
                        }
                        quoted = true;
                    }
                    case '{', '[' -> {
                        depth++;
                        if (depth > 32) {
                            ok = false;
                            break loop;
                        }
                        // Opens and commas share one element counter, so an array of 65,536
                        // numbers (65,535 commas plus one open) is accepted and one more element
                        // is not.
                        elements++;
                        if (elements > 65536) {
                            ok = false;
                            break loop;
                        }
                    }
                    case ',' -> {
                        elements++;
                        if (elements > 65536) {
                            ok = false;
                            break loop;
                        }
                    }
                    case '}', ']' -> {
                        // A closer with no matching opener drives depth below zero and fails at
                        // once; leftover openers are caught after the loop.
                        depth--;
                        if (depth < 0) {
                            ok = false;
                            break loop;
                        }
                    }
                    case '=', '/', ';', '\\', '\'', '#' -> {
                        ok = false;
                        break loop;
                    }
                }
                // Whitespace is not recorded, so "{ \"a\"" passes the quote check with { as the
                // last character.
                if (!Lines.isWhitespace(current)) last = current;
                index++;
            }
            // An unclosed string or bracket at the end of the text fails the scan.
            if (depth != 0 || quoted) ok = false;
            if (!ok) throw new ClipSlotException();
            try {
                document = new JSONObject(text);
            } catch (JSONException invalidJson) {
                throw new ClipSlotException();
            }
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CommonUtils.closeSafely(stream, error);
            }
        }
        stream.close();
        return document;
    }

    /**
     * Resets the gate and closes every registered socket. Failures are gathered so one bad socket
     * does not stop the rest, and a single warning is logged. Runs under the same monitor as the
     * registration in handleRequest.
     */
    public synchronized void closeAllSockets() throws FileNotFoundException, SyncFailedException {
        ((AccessGate) this.source).reset();
        Iterator iterator = ((HashSet) this.state).iterator();
        boolean failed = false;
        while (iterator.hasNext()) {
            Socket current = (Socket) iterator.next();
            try {
                current.close();
            } catch (IOException ignored) {
                failed = true;
            }
        }
        ((HashSet) this.state).clear();
        if (failed) {
            Logger logger = AppLog.buffer;
            AppLog.warn("Access", "A browser connection could not be closed", null);
        }
    }

    /**
     * Drops failure records for names outside valid and clears the lock when its owner is gone. A
     * missing lock passes null to contains, which clears state only if valid lacks null.
     */
    public void pruneKeys(Set valid) {
        ((HashMap) this.helper).keySet().retainAll(valid);
        LockEntry active = (LockEntry) this.state;
        if (!CollectionsKt.contains(valid, active != null ? (String) active.owner : null)) this.state = null;
    }

    @Override
    public String toString() {
        // For kind 1 it lists the segments separated by commas in their stored order. Every other
        // kind uses Object's default text.
        switch (this.kind) {
            case 1: {
                StringBuilder builder = new StringBuilder();
                SegmentEntry previous = null;
                for (Object entry : (ArrayList) this.source) {
                    SegmentEntry segment = (SegmentEntry) entry;
                    if (previous != null) builder.append(",");
                    builder.append(segment.toString());
                    previous = segment;
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Kind 5 starts with an empty failure map and no active lock. The supplier must yield a Number
     * of milliseconds.
     */
    public AccessHolder(Supplier clock) {
        this.kind = 5;
        this.source = clock;
        this.helper = new HashMap();
    }

    public AccessHolder(int counters) {
        this.kind = counters;
        // Kinds 3, 7 and 9 fill only the slots they need. Every other value, 3, 7 and 9 excepted,
        // gets a 20-slot AtomicLongArray and two AtomicLongs.
        switch (counters) {
            case 3: {
                ReadProcFunction readProc = ReadProcFunction.READ_PROC;
                ThermalZoneLister zones = ThermalZoneLister.THERMAL_ZONES;
                this.source = readProc;
                this.helper = zones;
                return;
            }
            case 7: {
                File file = new File(Paths.baseDir);
                this.source = file;
                return;
            }
            case 9: {
                StorageHelper storageHelper = StorageHelper.INSTANCE;
                this.source = storageHelper;
                return;
            }
            default:
                this.source = new AtomicLongArray(20);
                this.helper = new AtomicLong();
                this.state = new AtomicLong();
                return;
        }
    }

    public AccessHolder(AccessGate callbacks) {
        this.kind = 12;
        this.source = callbacks;
        // random token the car presents on loopback connections
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        byte[] token = new byte[32];
        new SecureRandom().nextBytes(token);
        this.helper = encoder.encodeToString(token);
        this.state = new HashSet();
    }

    public AccessHolder(File folder) {
        this.kind = 13;
        TaskRouter opener = new TaskRouter(19);
        StorageCallbacks stampReader = new StorageCallbacks(8);
        this.source = folder;
        this.helper = opener;
        this.state = stampReader;
    }

    public AccessHolder(Object target, Method call, CallSignature shape) {
        this.kind = 6;
        this.source = target;
        this.helper = call;
        this.state = shape;
    }

    public AccessHolder(Object target, Object constrain, Class frame) {
        this.kind = 0;
        this.source = target;
        this.helper = constrain;
        this.state = frame;
    }

    public AccessHolder(DispatchTask task) {
        this.kind = 4;
        DaemonAction markAlarm = new DaemonAction(18);
        this.source = task;
        this.helper = markAlarm;
    }

    /**
     * Rebuilds the segment list by walking the chain backwards through previous, inserting at
     * index 0 to restore forward order. Each segment is the finished mode and charset plus its
     * summed length. The smallest version in the starting version's range whose capacity fits the
     * total bits goes into helper.
     */
    public AccessHolder(EncoderMatch frame, SymbolInfo constrain, SegmentNode target) {
        this.kind = 1;
        this.state = frame;
        ArrayList optimizedSegments = new ArrayList();
        this.source = optimizedSegments;
        SegmentNode node = target;
        int payloadBits = 0;
        boolean containsEci = false;
        while (node != null) {
            int charset = node.charsetIndex;
            payloadBits += node.length;
            var next = node.previous;
            // a charset change needs an ECI segment in front
            boolean needsEci = ((node.mode == EncodingMode.BYTE && next == null && charset != 0) || (next != null && charset != next.charsetIndex));
            if (needsEci) containsEci = true;
            // Nodes are merged until the mode changes, the chain ends or an ECI must come first.
            // payloadBits then resets for the next run.
            if (next == null || next.mode != node.mode || needsEci) {
                ((ArrayList) this.source).add(0, new SegmentEntry(frame, node.mode, node.position, charset, payloadBits));
                payloadBits = 0;
            }
            if (needsEci) ((ArrayList) this.source).add(0, new SegmentEntry(frame, EncodingMode.ECI, node.position, node.charsetIndex, 0));
            node = next;
        }
        int level = frame.level;
        if (frame.fnc1) {
            SegmentEntry first = (SegmentEntry) ((ArrayList) this.source).get(0);
            // When ECIs appear but the list does not start with one, a charset-0 ECI is put first.
            // FNC1 then goes right after a leading ECI, or at the start.
            if (first != null && first.mode != EncodingMode.ECI && containsEci) {
                ((ArrayList) this.source).add(0, new SegmentEntry(frame, EncodingMode.ECI, 0, 0, 0));
            }
            ((ArrayList) this.source).add(((SegmentEntry) ((ArrayList) this.source).get(0)).mode == EncodingMode.ECI ? 1 : 0, new SegmentEntry(frame, EncodingMode.FNC1_FIRST_POSITION, 0, 0, 0));
        }

        int value = constrain.number;
        int lowerVersion;
        int upperVersion;
        // The three cases keep the search within 1–9, 10–26 or 27–40, so the count-field widths
        // measured with the starting version stay the same throughout.
        switch (EnumIndex.ordinal(value <= 9 ? 1 : (value <= 26 ? 2 : 3))) {
            case 0:
                lowerVersion = 1;
                upperVersion = 9;
                break;
            case 1:
                lowerVersion = 10;
                upperVersion = 26;
                break;
            default:
                lowerVersion = 27;
                upperVersion = 40;
                break;
        }

        int currentLenBits = measureBitLength(constrain);
        // grow until the data fits, then shrink while it still fits
        while (value < upperVersion && !VersionChecks.fits(currentLenBits, SymbolInfo.forNumber(value), level)) {
            value++;
        }

        while (value > lowerVersion && VersionChecks.fits(currentLenBits, SymbolInfo.forNumber(value - 1), level)) {
            value--;
        }

        this.helper = SymbolInfo.forNumber(value);
    }
}
