/*
 * Collects static helpers for the rest of the app. openSession performs a handshake over two
 * message streams and turns the reply's features string into an AdbConnection;
 * handleStorageRequest, with parseExpectations, guards storage writes behind an expected location
 * and revision; verifyUpdate checks a downloaded APK against its release record and the installed
 * package before returning its versionCode. installCrashHandler reports a crash saved by the
 * previous run and installs a new handler, and zrokErrorMessage turns command output into a short
 * message. The remaining members are small set, text and buffer utilities.
 */
package app.strike;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;

import app.strike2.CommandRunner;
import app.strike2.CommonUtils;
import app.strike2.NetUtils;
import app.strike2.ProcessUtils;
import app.strike2.RemoteAccessSession;

import app.storage.CameraEntry;
import app.storage.PathUtils;

import app.bridge.HttpResponse;
import app.ui.ActionTask;
import app.vehicle.DaemonCallback;
import app.vehicle.LruStore;
import app.call.Mapper;
import kotlin.collections.CollectionsKt;
import app.call.Supplier;
import app.functions.Intrinsics;
import app.update.DownloadHosts;
import app.update.ReleaseInfo;
import app.update.ValueFormatter;
import app.device.AppLog;
import app.device.CrashLogHandler;

import app.adb.AdbConnection;
import app.adb.AdbConstants;
import app.adb.AdbKeyPair;
import app.adb.AdbMessage;
import app.adb.AdbStatus;

import app.lang.LazyHolder;
import app.lang.Pair;

import app.buffer.Buffer2;
import app.buffer.BufferCursor;

import app.io.FileIo;

import kotlin.text.Charsets;
import app.text.Numbers2;
import app.text.Pattern2;
import app.text.StringUtils;
import app.text.Strings;

import app.util.StringConcat;

public abstract class StrikeUtilsKt {
    /**
     * Writes to adbStatus2 and reads replies from adbStatus, and both end up in the returned
     * connection. Every exception, checked or not, leaves through sneakyThrow unchanged.
     */
    public static AdbConnection openSession(AdbStatus adbStatus, AdbStatus adbStatus2, AdbKeyPair adbKeyPair, Socket socket) throws IOException {
        try {
            byte[] connectPayload = AdbConstants.connectPayload;
            // Opens with the command value 1314410051; the reply that finally arrives must carry
            // the same value or the handshake fails below.
            adbStatus2.write(1314410051, 16777216, 1048576, connectPayload.length, connectPayload);
            AdbMessage adbMessageRead = adbStatus.read();
            // A reply with command 1213486401 asks for authentication: the challenge payload is
            // signed with the private key, and if the answer is again an authentication request,
            // the public key is sent with arg 3 and one more reply is read.
            if (adbMessageRead.command == 1213486401) {
                if (adbKeyPair == null) {
                    throw new IllegalStateException("Authentication required but no KeyPair provided");
                }
                if (adbMessageRead.authType != 1) {
                    throw new IllegalStateException(Intrinsics.withPrefix(adbMessageRead, "Unsupported auth type: "));
                }
                // Signing is done by hand: raw RSA without padding in encrypt mode (mode 1) over
                // signaturePrefix followed by the challenge bytes.
                Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
                cipher.init(1, adbKeyPair.privateKey);
                cipher.update(AdbKeyPair.signaturePrefix);
                byte[] signed = cipher.doFinal(adbMessageRead.payload, 0, adbMessageRead.payloadLength);
                Intrinsics.checkNotNullExpressionValue(signed, "cipher.doFinal(message.p…0, message.payloadLength)");
                adbStatus2.write(1213486401, 2, 0, signed.length, signed);
                adbMessageRead = adbStatus.read();
                if (adbMessageRead.command == 1213486401) {
                    byte[] publicKeyBytes = adbKeyPair.publicKeyBytes;
                    adbStatus2.write(1213486401, 3, 0, publicKeyBytes.length, publicKeyBytes);
                    adbMessageRead = adbStatus.read();
                }
            }
            AdbMessage adbMessage = adbMessageRead;
            // Whichever reply is current here, after zero, one or two authentication rounds, must
            // be the connect reply.
            if (adbMessage.command != 1314410051) {
                throw new IOException(Intrinsics.withPrefix(adbMessage, "Connection failed: "));
            }
            byte[] payload = adbMessage.payload;
            String text = new String(payload, Charsets.UTF_8);
            // Parses the banner after "device::" (the whole text if the marker is absent) as
            // semicolon-separated key=value entries; "device::a=1;features=shell,cmd" yields
            // features {shell, cmd}.
            Iterable entries = Strings.split(Strings.substringAfter(text, "device::", text), new String[]{";"});
            ArrayList keyValues = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (String entry : (Iterable<String>) entries) {
                keyValues.add(Strings.split(entry, new String[]{"="}));
            }
            ArrayList pairs = new ArrayList();
            for (Object obj : keyValues) {
                List list = (List) obj;
                // An entry that does not split into exactly two parts, such as "x" or "a=b=c", is
                // dropped rather than failing the parse.
                Pair pair = list.size() != 2 ? null : new Pair(list.get(0), list.get(1));
                if (pair != null) {
                    pairs.add(pair);
                }
            }
            Map map = MapUtils.toMap(pairs);
            if (!map.containsKey("features")) {
                throw new IOException(Intrinsics.withPrefix(text, "Failed to parse features from connection string: "));
            }
            Set set = Joiner.toSet(Strings.split((CharSequence) MapUtils.getValue(map, "features"), new String[]{","}));
            // The reply's arg1 is passed on as the connection's last constructor argument.
            int i = adbMessage.arg1;
            return new AdbConnection(adbStatus, adbStatus2, socket, set, i);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs a storage write only when the request still targets the storage state the client saw.
     * An unparsable query gives 400; with expectations, a set activeRevision.flag gives 503 and a
     * location or timestamp differing from the expected ones gives 409, while without expectations
     * those checks are skipped. writeValidator decides from the method whether the write happens:
     * false returns the current storage state, true runs afterWrite and answers 200 with an empty
     * JSON object.
     */
    public static final HttpResponse handleStorageRequest(
            String method,
            String query,
            String activeLocation,
            LruStore activeRevision,
            Mapper writeValidator,
            Supplier afterWrite) throws UnsupportedEncodingException {
        Pair expectations;
        try {
            expectations = parseExpectations(query);
        } catch (IllegalArgumentException unused) {
            byte[] bytes = "Invalid storage selection".getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            return new HttpResponse(400, "text/plain; charset=utf-8", bytes, null, null, 24);
        }
        if (expectations != null) {
            // The flag is checked before the comparison, so while it is set even a matching
            // expectation gets 503.
            if (activeRevision.flag) {
                return NetUtils.pendingResponse(503);
            }
            // For the query expectedLocation=sd&expectedRevision=42 the request passes only if
            // activeLocation is "sd" and activeRevision.timestamp is 42.
            if (!Intrinsics.areEqual(expectations.first, activeLocation) || ((Number) expectations.second).longValue() != activeRevision.timestamp) {
                byte[] bytes2 = "Storage changed. Refresh the library".getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
                return new HttpResponse(409, "text/plain; charset=utf-8", bytes2, null, null, 24);
            }
        }
        if (!(Boolean) writeValidator.apply(method)) {
            return MapUtils.storageResponse(activeRevision, activeLocation);
        }
        afterWrite.get();
        byte[] bytes3 = "{}".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes3, "getBytes(...)");
        return new HttpResponse(200, "application/json", bytes3, null, null, 24);
    }

    /**
     * The clip-delete routes: handleStorageRequest with the clip name as the request. delete removes the clip and
     * tells whether it was there; then afterDelete drops what was kept for it. A clip that was not there gets the
     * current storage state.
     */
    public static final HttpResponse deleteClip(String relative, String query, String location, LruStore status, Mapper delete, Supplier afterDelete) throws UnsupportedEncodingException {
        return handleStorageRequest(relative, query, location, status, delete, afterDelete);
    }

    /** The surveillance budget counts against a volume only when surveillance records to it. */
    public static final int sharedMb(int surveillanceBudgetMb, String location, String surveillanceLocation) {
        return location.equals(surveillanceLocation) ? surveillanceBudgetMb : 0;
    }

    /**
     * Reads expectedLocation and expectedRevision from a URL query; other keys are ignored, and
     * null means neither was present. Any broken rule throws IllegalArgumentException, which
     * handleStorageRequest turns into 400, and URLDecoder throws that type too for malformed
     * percent escapes. "expectedRevision=12&expectedLocation=usb" yields ("usb", 12).
     */
    public static final Pair parseExpectations(String str) throws UnsupportedEncodingException {
        HashMap map = new HashMap();
        for (String part : (List<String>) Strings.splitChars(str, new char[]{'&'}, 0, 6)) {
            // A part without '=' is taken whole as the key, with an empty value.
            String key = URLDecoder.decode(Strings.substringBeforeChar(part, '=', part), "UTF-8");
            if (Intrinsics.areEqual(key, "expectedLocation") || Intrinsics.areEqual(key, "expectedRevision")) {
                // Giving either key twice is rejected instead of letting the later value win.
                if (map.containsKey(key)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                map.put(key, URLDecoder.decode(Strings.substringAfterChar(part, '=', ""), "UTF-8"));
            }
        }

        // Once either key is present both are required: the location must be internal, sd or usb,
        // and the revision must be all ASCII digits, so "-1" or "" is refused.
        if (map.isEmpty()) {
            return null;
        }
        String str3 = (String) map.get("expectedLocation");
        if (!Joiner.contains(setOf(new String[]{"internal", "sd", "usb"}), str3)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        String str4 = (String) map.get("expectedRevision");
        if (str4 == null) {
            throw new IllegalArgumentException();
        }
        Pattern pattern = Pattern.compile("[0-9]+");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        if (!pattern.matcher(str4).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The digit check alone does not bound the value; a null from Numbers2.parseLong is
        // rejected as well.
        Long revision = Numbers2.parseLong(str4);
        if (revision == null) {
            throw new IllegalArgumentException();
        }
        Intrinsics.checkNotNull(str3);
        return new Pair(str3, revision);
    }

    /**
     * The events folder sits at Strike/events under the volume's normalized root path.
     */
    public static final File eventsDir(CameraEntry volume) {
        Intrinsics.checkNotNullParameter(volume, "volume");
        String path = volume.root.getPath();
        Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
        return new File(PathUtils.normalizePath(path), "Strike/events");
    }

    /**
     * Returns the members of set that are not in elements, keeping set's order in a LinkedHashSet;
     * {a, b, c} minus {b} gives {a, c}. An empty elements yields a copy made by Joiner.toSet.
     */
    public static Set minus(Set set, Set elements) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (elements.isEmpty()) {
            return Joiner.toSet(set);
        }
        if (elements instanceof Set) {
            LinkedHashSet result = new LinkedHashSet();
            for (Object item : set) {
                if (!elements.contains(item)) {
                    result.add(item);
                }
            }
            return result;
        }
        LinkedHashSet remaining = new LinkedHashSet(set);
        remaining.removeAll(elements);
        return remaining;
    }

    /**
     * Anything other than exactly "GET" or "HEAD" counts as a write; the match is case-sensitive,
     * so "get" is treated as a write.
     */
    public static final boolean isWriteMethod(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        return (method.equals("GET") || method.equals("HEAD")) ? false : true;
    }

    /**
     * No arguments give EmptySets.EMPTY and one gives Collections.singleton, which rejects
     * changes; more give a LinkedHashSet in argument order, so setOf("a", "b", "a") holds a and b.
     */
    public static Set setOf(Object... elements) {
        int length = elements.length;
        if (length == 0) {
            return EmptySets.EMPTY;
        }
        if (length == 1) {
            Set singleton = Collections.singleton(elements[0]);
            Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
            return singleton;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapUtils.capacity(elements.length));
        for (Object obj : elements) {
            linkedHashSet.add(obj);
        }
        return linkedHashSet;
    }

    /**
     * Gives i when the two strings are equal and 0 otherwise; str must not be null, while other
     * may be.
     */
    public static final int ifEqual(int i, String str, String other) {
        return str.equals(other) ? i : 0;
    }

    /**
     * Starts the process first, then wraps it in a session whose three callbacks are bound to this
     * runner's ready, failure and printable methods.
     */
    public static RemoteAccessSession createHandler(CommandRunner commandRunner) throws IOException {
        return new RemoteAccessSession(commandRunner.startProcess(), new ActionTask(0, commandRunner, CommandRunner.class, "ready", "ready()Z", 0, 0, 6), new DaemonCallback(1, commandRunner, CommandRunner.class, "failure", "failure(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 20), new DaemonCallback(1, commandRunner, CommandRunner.class, "printable", "printable(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 21));
    }

    /**
     * Reads an Android system property through reflection on the SystemProperties class. A
     * reflection failure, an unset property and an empty value all give null, so callers cannot
     * tell them apart.
     */
    public static final String getSystemProperty(String name) {
        String str;
        Intrinsics.checkNotNullParameter(name, "name");
        try {
            str = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
        } catch (ReflectiveOperationException unused) {
            str = null;
        }
        if (str == null || str.length() == 0) {
            return null;
        }
        return str;
    }

    /**
     * XORs every byte the cursor reaches with key, repeated cyclically, editing the buffer in
     * place segment by segment.
     */
    public static void xorCursor(BufferCursor cursor, byte[] key) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        Intrinsics.checkNotNullParameter(key, "key");
        int length = key.length;
        int i = 0;
        long offset;
        do {
            byte[] data = cursor.data;
            int pos = cursor.pos;
            int limit = cursor.limit;
            if (data != null) {
                // i carries the key position across segments: with a 3-byte key, a 4-byte segment
                // uses key bytes 0, 1, 2, 0 and the next segment starts at key byte 1. key must
                // not be empty whenever a segment holds data, or the modulo divides by zero.
                while (pos < limit) {
                    int keyIndex = i % length;
                    data[pos] = (byte) (data[pos] ^ key[keyIndex]);
                    pos++;
                    i = keyIndex + 1;
                }
            }
            long current = cursor.offset;
            Buffer2 buffer = cursor.buffer;
            Intrinsics.checkNotNull(buffer);
            if (current == buffer.size) {
                throw new IllegalStateException("no more bytes");
            }
            // The next segment starts after the bytes just covered (limit minus the cursor's own
            // pos); an offset of -1 starts it at 0, and advance returning -1 ends the loop.
            offset = cursor.offset;
        } while (cursor.advance(offset == -1L ? 0L : offset + (cursor.limit - cursor.pos)) != -1);
    }

    /**
     * Accepts a downloaded APK only if all checks pass, in this order: file size and SHA-256 match
     * the release record, Android can read the archive, the package name matches the installed
     * app, its versionCode is strictly higher, its versionName compares equal to release.version,
     * both signer sets are readable and identical, its minSdkVersion fits this device, and it
     * carries the native library for the device's primary ABI. Returns the new versionCode.
     * Failures throw, mostly IllegalArgumentException with a user-facing message; other exceptions
     * pass through sneakyThrow unchanged.
     */
    public static final long verifyUpdate(Context context, File apk, ReleaseInfo release) {
        try {
            Intrinsics.checkNotNullParameter(apk, "apk");
            Intrinsics.checkNotNullParameter(release, "release");
            // A size mismatch skips hashing and falls through to the "changed" error, as does a
            // hash mismatch.
            if (apk.length() == release.bytes) {
                d0.d_2 hosts = DownloadHosts.lazyValue;
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                FileInputStream fileInputStream = new FileInputStream(apk);
                try {
                    // Hashes in 64 KiB chunks so the APK is not read into memory at once; the
                    // stream is closed on both the normal and the failing path.
                    byte[] chunk = new byte[65536];
                    while (true) {
                        int read = fileInputStream.read(chunk);
                        if (read < 0) {
                            break;
                        }
                        messageDigest.update(chunk, 0, read);
                    }
                } catch (Throwable th) {
                    CommonUtils.closeSafely(fileInputStream, th);
                    throw th;
                }
                fileInputStream.close();
                byte[] digest = messageDigest.digest();
                Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                if (ArrayUtils.toHexString(digest, new ValueFormatter(0)).equals(release.sha256)) {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 134217728);
                    PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getPath(), 134217792);
                    if (archiveInfo == null) {
                        throw new IllegalArgumentException("Android could not read the APK");
                    }
                    if (!Intrinsics.areEqual(archiveInfo.packageName, packageInfo.packageName)) {
                        throw new IllegalArgumentException("This APK is not Strike");
                    }
                    if (archiveInfo.getLongVersionCode() <= packageInfo.getLongVersionCode()) {
                        throw new IllegalArgumentException("The release needs a higher versionCode");
                    }
                    String versionName = archiveInfo.versionName;
                    // A missing versionName compares as an empty string.
                    if (MapUtils.compareVersions(versionName == null ? "" : versionName, release.version) != 0) {
                        throw new IllegalArgumentException("The APK version does not match the release tag");
                    }

                    SigningInfo signingInfo = packageInfo.signingInfo;
                    Collection updateSigners = null;
                    Signature[] installedSignatures;
                    Collection installedSigners;
                    // Signers are compared as sets of certificate strings, so order does not
                    // matter but every signer must appear on both sides.
                    if (signingInfo != null && (installedSignatures = signingInfo.getApkContentsSigners()) != null) {
                        List<String> chars = new ArrayList<>(installedSignatures.length);
                        for (Signature sig : installedSignatures) {
                            chars.add(sig.toCharsString());
                        }
                        installedSigners = Joiner.toSet(chars);
                    } else {
                        installedSigners = null;
                    }
                    SigningInfo archiveSigningInfo = archiveInfo.signingInfo;
                    if (archiveSigningInfo != null) {
                        Signature[] archiveSignatures = archiveSigningInfo.getApkContentsSigners();
                        if (archiveSignatures != null) {
                            List<String> chars = new ArrayList<>(archiveSignatures.length);
                            for (Signature sig : archiveSignatures) {
                                chars.add(sig.toCharsString());
                            }
                            updateSigners = Joiner.toSet(chars);
                        }
                    }

                    if (installedSigners == null || installedSigners.isEmpty()) {
                        throw new IllegalArgumentException("Android could not read Strike's signing certificate");
                    }
                    if (updateSigners == null || updateSigners.isEmpty()) {
                        throw new IllegalArgumentException("Android could not read the update's signing certificate");
                    }
                    if (!Intrinsics.areEqual(updateSigners, installedSigners)) {
                        throw new IllegalArgumentException("The update uses a different signing key");
                    }

                    ApplicationInfo appInfo = archiveInfo.applicationInfo;
                    // With no applicationInfo the requirement counts as Integer.MAX_VALUE, so the
                    // check fails.
                    if ((appInfo != null ? appInfo.minSdkVersion : Integer.MAX_VALUE) > Build.VERSION.SDK_INT) {
                        throw new IllegalArgumentException("This APK needs a newer Android version");
                    }

                    ZipFile zipFile = new ZipFile(apk);
                    try {
                        String[] supportedAbis = Build.SUPPORTED_ABIS;
                        Intrinsics.checkNotNullExpressionValue(supportedAbis, "SUPPORTED_ABIS");
                        if (supportedAbis.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        // Only the first entry of Build.SUPPORTED_ABIS is tried; for arm64-v8a
                        // that means lib/arm64-v8a/libstrike.so must exist.
                        if (zipFile.getEntry("lib/" + supportedAbis[0] + "/libstrike.so") == null) {
                            throw new IllegalArgumentException("This APK is for a different processor");
                        }
                    } catch (Throwable th2) {
                        CommonUtils.closeSafely(zipFile, th2);
                        throw th2;
                    }
                    zipFile.close();
                    return archiveInfo.getLongVersionCode();
                }
            }
            throw new IllegalArgumentException("The APK changed. Download it again");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reports the crash left by the previous run, if any, then makes CrashLogHandler the default
     * handler, giving it the crash file and the handler it replaces.
     */
    public static void installCrashHandler(File filesDir) {
        File file = new File(filesDir, "last-crash.txt");
        if (file.isFile()) {
            String strTrim = Strings.trim(FileIo.readText(file, Charsets.UTF_8)).toString();
            // The file is deleted after reading, so a saved crash is reported once; a blank file
            // is removed without logging.
            file.delete();
            if (strTrim.length() != 0) {
                // The first line is used as the thread name; the trimmed lines are then searched
                // from last to first.
                String threadName = Strings.substringBeforeChar(strTrim, '\n', strTrim);
                RingBuffer logBuffer = AppLog.buffer;
                Iterable reversedLines = Joiner.reversed(Strings.lines(strTrim));
                ArrayList trimmedLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(reversedLines, 10));
                for (String line : (Iterable<String>) reversedLines) {
                    trimmedLines.add(Strings.trim(line).toString());
                }
                String lastLine = (String) Joiner.firstOrNull(trimmedLines);
                if (lastLine == null) {
                    lastLine = "";
                }
                // Last stack frame that belongs to the app
                int size = trimmedLines.size();
                int i = 0;
                Object candidate;
                do {
                    if (i >= size) {
                        candidate = null;
                        break;
                    }
                    candidate = trimmedLines.get(i);
                    i++;
                } while (!StringUtils.startsWith((String) candidate, "at com.brarobex", false));
                // The log message joins the thread name, the file's last line and, when a line
                // starts with the searched prefix, the matching line nearest the end; without such
                // a line only the last line follows the thread name.
                String appFrame = (String) candidate;
                AppLog.error("Crash",
                        StringConcat.concat4("Strike stopped on thread ", threadName, ": ", appFrame != null ? StringConcat.concat3(lastLine, ", ", appFrame) : lastLine), null);
            }
        }
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(file, previousHandler));
    }

    /**
     * True when output contains any of the four network failure phrases; the first match ends the
     * search.
     */
    public static final boolean isNetworkError(String output) {
        Intrinsics.checkNotNullParameter(output, "output");
        List markers = ListBuilder.listOf(new String[]{"dial tcp", "no such host", "network is unreachable", "tls handshake timeout"});
        if (markers.isEmpty()) {
            return false;
        }
        Iterator iterator = markers.iterator();
        while (iterator.hasNext()) {
            if (Strings.contains(output, (String) iterator.next(), true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps zrok command output to a short message. Checks run in order and the first hit wins:
     * network phrases, then token rejection, then "limit", then name conflicts, so output with
     * both "unauthorized" and "limit" gets the token message. Otherwise the last non-blank line,
     * trimmed and cut by Strings.take to 160 characters, is shown; blank output returns session.
     */
    public static final String zrokErrorMessage(String output, String session) {
        Intrinsics.checkNotNullParameter(output, "output");
        if (isNetworkError(output)) {
            return "Cannot reach zrok. Check the car's internet connection";
        }
        if (Strings.contains(output, "unauthorized", true) || Strings.contains(output, "invalid token", true)) {
            return "zrok rejected the account token. Update the setup";
        }
        // "limit" matches anywhere in the text, so "rate limit exceeded" also reports no device
        // slots left.
        if (Strings.contains(output, "limit", true)) {
            return "This zrok account has no device slots left";
        }
        if (Strings.contains(output, "already exists", true) || Strings.contains(output, "conflict", true)) {
            return "That zrok name is taken. Choose another";
        }
        x0.i_2 ansiPattern = ProcessUtils.ANSI_ESCAPE;
        List lines = Strings.lines(output);
        // Last line that is not blank
        ListIterator iterator = lines.listIterator(lines.size());
        Object candidate;
        do {
            if (!iterator.hasPrevious()) {
                candidate = null;
                break;
            }
            candidate = iterator.previous();
        } while (Strings.isBlank((String) candidate));
        String lastLine = (String) candidate;
        if (lastLine != null) {
            String strTrim = Strings.trim(lastLine).toString();
            if (strTrim != null) {
                return Strings.take(160, strTrim);
            }
        }
        return session;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(e) to end a path.
        throw (T) thrown;
    }
}
