/*
 * Bundles many small callbacks into one class whose integer kind picks what each call does. The
 * two-argument invoke2 switches on kind: it posts delayed work, logs connectivity messages,
 * fetches and validates pairing requests, pairings and phone lists from the Strike service, probes
 * or opens clip storage, loads drive logs, starts a recovery thread, or feeds clip and event
 * fields into a digest. Service kinds 9, 10 and 11 hand fresh routers of kinds 14, 17 and 16 to
 * invokeWithRetry, so one kind delegates to another. The four-argument apply ignores kind and
 * merges event details into a clip's JSON sidecar, optionally writing a thumbnail.
 */
package app.vehicle;

import android.os.Handler;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglThread;

import app.base.Concat;
import app.bridge.FileStamp;
import app.bridge.PhoneClipStorage;
import app.call.BooleanSetter;
import app.call.QuadFunction;
import app.call.Supplier;
import app.call.TriFunction;
import app.camera.CameraFactories;
import app.camera.CameraSide;
import app.lang.Pair;
import kotlin.Unit;
import app.device.AppLog;
import app.device2.DriveLogs;
import app.device2.Paths;
import app.device2.TaskRunner;
import app.dispatch.ResultCallback;
import app.dispatch.ShellState;
import app.dispatch.ShellWebView;
import app.events.EventDetail;
import app.events.EventMark;
import app.events.EventPatterns;
import app.events.EventStore;
import app.events.RecordedEvent;
import app.functions.Intrinsics;
import app.http.HttpCall;
import app.ranges.IntIterable;
import app.ranges.IntIterator;
import app.report.DigestBuilder;
import app.report.EventRecord;
import app.route.RouteDecider;
import app.route.RouteDecision;
import app.storage.Asset;
import app.storage.ClipIdentity;
import app.storage.ClipListing;
import app.storage.ClipParser;
import app.storage.FileStore;
import app.storage.LocalStorage;
import app.storage.StorageRegistry;
import app.storage.TempFileFactory;
import kotlin.collections.CollectionsKt;
import app.strike.Joiner;
import app.strike.LiveLog;
import app.strike.MapUtils;
import app.strike2.CarSignalClient;
import app.strike2.CommonUtils;
import app.strike2.ConnectionBase;
import app.strike2.PairedPhone;
import app.strike2.StrikeConnectionService;
import app.strike2.StrikePairRequest;
import app.strike2.StrikePairing;
import app.strike2.StrikeServiceClient;
import app.strike2.StringJsonMessage;
import kotlin.text.Charsets;
import app.text.Pattern2;
import app.text.StringUtils;
import app.text.Strings;

/**
 * One instance serves several callback interfaces at once, and the constructor's kind decides
 * which behaviour invoke2 and the three-argument apply give. A kind with no matching case falls to
 * each switch's default branch.
 */
public final class TaskRouter implements BooleanSetter, TriFunction, EglThread.ReleaseMonitor, QuadFunction, RouteDecider {

    /**
     * Fixed at construction. invoke2 and the three-argument apply switch on it, while decide, the
     * four-argument apply and onRelease never read it.
     */
    public final int kind;

    public TaskRouter(int i) {
        this.kind = i;
    }

    @Override
    public RouteDecision decide(HttpCall call) {
        // Every call is allowed, whatever its contents and whatever this router's kind.
        return RouteDecision.ALLOW;
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3) {
        Unit unit = Unit.INSTANCE;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        boolean booleanValue2 = ((Boolean) obj2).booleanValue();
        String str = (String) obj3;
        // Only kind 1 does anything, reading ShellState.mode. Every other kind returns Unit. The
        // casts above run first for every kind, so a first or second argument that is not a
        // Boolean throws ClassCastException even when the branch ignores it.
        switch (this.kind) {
            case 1: {
                // reading the field initializes ShellState
                int mode = ShellState.mode;
                return unit;
            }
            default:
                return unit;
        }
    }

    @Override
    public Object invoke2(Object p1, Object p2) {
        // Wraps the whole switch so that any Throwable, including the checked IOException thrown
        // by the service and storage cases, leaves through sneakyThrow unchanged instead of being
        // wrapped or declared.
        try {
            switch (this.kind) {
                // Kind 0 runs the supplier after p1 milliseconds on the Handler from
                // AdapterRegistry.LAZY. The supplier is wrapped in CallRunnable variant 0 because
                // postDelayed takes a Runnable.
                case 0: {
                    long longValue = ((Long) p1).longValue();
                    Supplier action = (Supplier) p2;
                    Intrinsics.checkNotNullParameter(action, "step");
                    Object obj = AdapterRegistry.LAZY.a();
                    ((Handler) obj).postDelayed(new CallRunnable(action, 0), longValue);
                    return Unit.INSTANCE;
                }

                // Kind 2 passes the background flag to the page by evaluating script guarded on
                // window.Strike.shell, so the script does not fail when the page has not defined
                // it. The evaluation result goes to told through ResultCallback. With no WebView
                // present, told is never called.
                case 2: {
                    boolean booleanValue = ((Boolean) p1).booleanValue();
                    Supplier told = (Supplier) p2;
                    Intrinsics.checkNotNullParameter(told, "told");
                    WebView wv = ShellWebView.webView;
                    if (wv != null) {
                        wv.evaluateJavascript("if(window.Strike&&Strike.shell)Strike.shell.background(" + booleanValue + ");",
                                new ResultCallback(told, 0));
                    }
                    return Unit.INSTANCE;
                }

                // Kind 3 takes its arguments in the reverse order of kind 0, runnable first and
                // delay second, and posts on the shell's main handler.
                case 3: {
                    Runnable runnable = (Runnable) p1;
                    long longValue2 = ((Long) p2).longValue();
                    Intrinsics.checkNotNullParameter(runnable, "task");
                    ShellWebView.mainHandler.postDelayed(runnable, longValue2);
                    return Unit.INSTANCE;
                }

                // Kind 4 delays the action on the Handler from the primary camera factory,
                // adapting the action's a method into CallRunnable variant 1.
                case 4: {
                    long longValue3 = ((Long) p1).longValue();
                    // Any Function0: the turn window's callbacks come as q0.a_2.
                    q0.a_2 action = (q0.a_2) p2;
                    Intrinsics.checkNotNullParameter(action, "action");
                    Object obj2 = CameraFactories.primaryFactory.get();
                    ((Handler) obj2).postDelayed(new CallRunnable(action::a, 1), longValue3);
                    return Unit.INSTANCE;
                }

                // Kind 7: when p1 is true the Wi-Fi message is logged at debug level; when false
                // it is logged as a warning with no throwable attached.
                case 7: {
                    boolean booleanValue2 = ((Boolean) p1).booleanValue();
                    String message = (String) p2;
                    Intrinsics.checkNotNullParameter(message, "message");
                    if (booleanValue2) {
                        LiveLog liveLog = AppLog.buffer;
                        AppLog.debug("Wi-Fi", message);
                    } else {
                        LiveLog liveLog2 = AppLog.buffer;
                        AppLog.warn("Wi-Fi", message, null);
                    }
                    return Unit.INSTANCE;
                }

                // Kinds 9, 10 and 11 fetch pairing requests, phones and a new pairing. Each passes
                // invokeWithRetry the cancelled supplier and a fresh router of kind 14, 17 or 16,
                // whose invoke2 expects a client and a token. The result is cast to List or
                // StrikePairing, matching what that kind returns.
                case 9: {
                    StrikeConnectionService strikeConnectionService = (StrikeConnectionService) p1;
                    Supplier cancelled = (Supplier) p2;
                    Intrinsics.checkNotNullParameter(strikeConnectionService, "service");
                    Intrinsics.checkNotNullParameter(cancelled, "cancelled");
                    return (List) strikeConnectionService.invokeWithRetry(cancelled, new TaskRouter(14));
                }

                case 10: {
                    StrikeConnectionService strikeConnectionService2 = (StrikeConnectionService) p1;
                    Supplier cancelled2 = (Supplier) p2;
                    Intrinsics.checkNotNullParameter(strikeConnectionService2, "service");
                    Intrinsics.checkNotNullParameter(cancelled2, "cancelled");
                    return (List) strikeConnectionService2.invokeWithRetry(cancelled2, new TaskRouter(17));
                }

                case 11: {
                    StrikeConnectionService strikeConnectionService3 = (StrikeConnectionService) p1;
                    Supplier cancelled3 = (Supplier) p2;
                    Intrinsics.checkNotNullParameter(strikeConnectionService3, "service");
                    Intrinsics.checkNotNullParameter(cancelled3, "cancelled");
                    return (StrikePairing) strikeConnectionService3.invokeWithRetry(cancelled3, new TaskRouter(16));
                }

                // Kind 12: only the exact state "broken" is logged as a warning. Any other state,
                // including ones not seen before, is logged at debug level.
                case 12: {
                    String state = (String) p1;
                    String message2 = (String) p2;
                    Intrinsics.checkNotNullParameter(state, "state");
                    Intrinsics.checkNotNullParameter(message2, "message");
                    if (state.equals("broken")) {
                        LiveLog liveLog3 = AppLog.buffer;
                        AppLog.warn("Online", message2, null);
                    } else {
                        LiveLog liveLog4 = AppLog.buffer;
                        AppLog.debug("Online", message2);
                    }
                    return Unit.INSTANCE;
                }

                // Kind 13 hands the token straight to checkTransport and returns its result
                // unchanged.
                case 13: {
                    StrikeServiceClient strikeServiceClient = (StrikeServiceClient) p1;
                    String s = (String) p2;
                    Intrinsics.checkNotNullParameter(strikeServiceClient, "api");
                    Intrinsics.checkNotNullParameter(s, "token");
                    return strikeServiceClient.checkTransport(s);
                }

                // Kind 14 GETs the pending pairing requests and validates the whole response. It
                // throws IOException at the first bad field, so a caller never receives a partly
                // checked list.
                case 14: {
                    StrikeServiceClient strikeServiceClient2 = (StrikeServiceClient) p1;
                    String s2 = (String) p2;
                    Intrinsics.checkNotNullParameter(strikeServiceClient2, "api");
                    Intrinsics.checkNotNullParameter(s2, "token");
                    StrikeServiceClient.validateCredential(s2);
                    JSONObject jSONObject = StrikeServiceClient.request$default(strikeServiceClient2, "GET", "/v1/pairings/requests", s2, null, 56);
                    // A null response is reported as unavailable rather than treated as an empty
                    // list.
                    if (jSONObject == null) {
                        throw new IOException("Pairing requests unavailable");
                    }
                    JSONArray jSONArray = jSONObject.optJSONArray("requests");
                    if (jSONArray == null) {
                        throw new IOException("Invalid pairing requests");
                    }
                    // More than 50 entries rejects the whole response, while exactly 50 passes. An
                    // empty array passes and gives an empty list.
                    if (jSONArray.length() > 50) {
                        throw new IOException("Invalid pairing requests");
                    }
                    // Visits indices 0 through length minus 1. An element that is not a JSON
                    // object stops the whole parse.
                    IntIterable until = CommonUtils.intRangeUntil(0, jSONArray.length());
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(until, 10));
                    Iterator it = until.iterator();
                    while (((IntIterator) it).hasNext) {
                        JSONObject obj3 = jSONArray.optJSONObject(((IntIterator) it).nextInt());
                        if (obj3 == null) {
                            throw new IOException("Invalid pairing request");
                        }
                        // The code must be a JSON string. A numeric value such as 1234 is not a
                        // String, so it is rejected here, as is any string that fails the
                        // four-digit pattern.
                        Object opt = obj3.opt("verificationCode");
                        String str = opt instanceof String ? (String) opt : null;
                        if (str == null) {
                            throw new IOException("Invalid verification code");
                        }
                        if (!StrikeServiceClient.FOUR_DIGIT_PATTERN.matches(str)) {
                            throw new IOException("Invalid verification code");
                        }
                        long expiresInMs = StrikeServiceClient.readExpiry("expiresInMs", obj3);
                        // An expiry above 120000 ms, that is two minutes, is rejected. Exactly
                        // 120000 is accepted.
                        if (expiresInMs > 120000L) {
                            throw new IOException("Invalid pairing expiry");
                        }
                        String id = StrikeServiceClient.readIdentity("id", obj3);
                        String pairingId = StrikeServiceClient.readIdentity("pairingId", obj3);
                        arrayList.add(new StrikePairRequest(expiresInMs, id, pairingId, str));
                    }
                    // Collects each request's strikeId so that duplicates can be found.
                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        arrayList2.add(((StrikePairRequest) arrayList.get(i)).strikeId);
                    }
                    // If two requests share an id, the distinct count falls below the list size
                    // and the whole response is rejected. For example, ids a, b, a give 2 against
                    // 3.
                    if (Joiner.distinct(arrayList2).size() != arrayList.size()) {
                        throw new IOException("Invalid pairing requests");
                    }
                    return arrayList;
                }

                case 15: {
                    CarSignalClient mediaConnection = (CarSignalClient) p1;
                    ConnectionBase signal = (ConnectionBase) p2;
                    Intrinsics.checkNotNullParameter(mediaConnection, "connection");
                    Intrinsics.checkNotNullParameter(signal, "signal");
                    if (signal instanceof StringJsonMessage) {
                        if (!mediaConnection.sendSignal("unavailable", ((StringJsonMessage) signal).type, new JSONObject().put("reason", "media-unavailable"))) {
                            if (mediaConnection.isClosed()) {
                                throw new IOException("Media is unavailable");
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }

                // Kind 16 POSTs an empty JSON body to create a pairing. It checks code against the
                // credential pattern and shortCode against the six-digit pattern, then reads
                // pairingId and expiresAt through the shared readers.
                case 16: {
                    StrikeServiceClient strikeServiceClient3 = (StrikeServiceClient) p1;
                    String s3 = (String) p2;
                    Intrinsics.checkNotNullParameter(strikeServiceClient3, "api");
                    Intrinsics.checkNotNullParameter(s3, "token");
                    StrikeServiceClient.validateCredential(s3);
                    JSONObject jSONObject2 = StrikeServiceClient.request$default(strikeServiceClient3, "POST", "/v1/pairings", s3, new JSONObject(), 48);
                    if (jSONObject2 == null) {
                        throw new IOException("Pairing unavailable");
                    }
                    Object opt2 = jSONObject2.opt("code");
                    String str3 = opt2 instanceof String ? (String) opt2 : null;
                    if (str3 == null) {
                        throw new IOException("Invalid pairing code");
                    }
                    if (!StrikeServiceClient.SERVICE_CREDENTIAL_PATTERN.matches(str3)) {
                        throw new IOException("Invalid pairing code");
                    }
                    Object opt3 = jSONObject2.opt("shortCode");
                    String str4 = opt3 instanceof String ? (String) opt3 : null;
                    if (str4 == null) {
                        throw new IOException("Invalid pairing code");
                    }
                    if (!StrikeServiceClient.SIX_DIGIT_PATTERN.matches(str4)) {
                        throw new IOException("Invalid pairing code");
                    }
                    String pairingId = StrikeServiceClient.readIdentity("pairingId", jSONObject2);
                    long expiresAt = StrikeServiceClient.readExpiry("expiresAt", jSONObject2);
                    return new StrikePairing(expiresAt, str3, str4, pairingId);
                }

                // Kind 17 GETs the paired phones. The list may hold at most 10 ids, each a string
                // matching the UUID pattern. An optional names object maps each id to a display
                // name.
                case 17: {
                    StrikeServiceClient strikeServiceClient4 = (StrikeServiceClient) p1;
                    String str5 = (String) p2;
                    Intrinsics.checkNotNullParameter(strikeServiceClient4, "api");
                    Intrinsics.checkNotNullParameter(str5, "token");
                    StrikeServiceClient.validateCredential(str5);
                    JSONObject strike = StrikeServiceClient.request$default(strikeServiceClient4, "GET", "/v1/phones", str5, null, 56);
                    if (strike == null) {
                        throw new IOException("Phones unavailable");
                    }
                    JSONArray optJSONArray = strike.optJSONArray("phones");
                    if (optJSONArray == null) {
                        throw new IOException("Invalid phone list");
                    }
                    if (optJSONArray.length() > 10) {
                        throw new IOException("Invalid phone list");
                    }
                    JSONObject jSONObject3 = strike.optJSONObject("names");
                    IntIterable until2 = CommonUtils.intRangeUntil(0, optJSONArray.length());
                    ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(until2, 10));
                    Iterator it3 = until2.iterator();
                    while (((IntIterator) it3).hasNext) {
                        Object opt4 = optJSONArray.opt(((IntIterator) it3).nextInt());
                        String str6 = opt4 instanceof String ? (String) opt4 : null;
                        if (str6 == null) {
                            throw new IOException("Invalid phone identity");
                        }
                        if (!StrikeServiceClient.UUID_PATTERN.matches(str6)) {
                            throw new IOException("Invalid phone identity");
                        }
                        // A missing names object, or a name that is not a string, leaves the phone
                        // nameless instead of failing the list.
                        Object opt5 = jSONObject3 != null ? jSONObject3.opt(str6) : null;
                        String str7 = opt5 instanceof String ? (String) opt5 : null;
                        // Names are trimmed before validation, so surrounding whitespace does not
                        // count toward the 40-character limit.
                        String trim = str7 != null ? Strings.trim(str7).toString() : null;
                        if (trim != null) {
                            // a name must be 1..40 characters without control characters
                            int length = trim.length();
                            boolean valid = 1 <= length && length < 41;
                            for (int i = 0; valid && i < trim.length(); i++) {
                                if (Character.isISOControl(trim.charAt(i))) {
                                    valid = false;
                                }
                            }
                            // An invalid name is dropped but is not fatal. A 45-character trimmed
                            // name becomes null, and the phone is still added without it.
                            if (!valid) {
                                trim = null;
                            }
                        }
                        arrayList3.add(new PairedPhone(str6, trim));
                    }
                    // Keeps first occurrences by id in arrayList4. Any duplicate makes it shorter
                    // than arrayList3 and rejects the whole list. When this check passes the two
                    // lists are equal, so returning arrayList3 is equivalent.
                    HashSet hashSet = new HashSet();
                    ArrayList arrayList4 = new ArrayList();
                    int size = arrayList3.size();
                    for (int i = 0; i < size; i++) {
                        Object pairedPhone = arrayList3.get(i);
                        if (hashSet.add(((PairedPhone) pairedPhone).id)) {
                            arrayList4.add(pairedPhone);
                        }
                    }
                    if (arrayList4.size() != arrayList3.size()) {
                        throw new IOException("Invalid phone list");
                    }
                    return arrayList3;
                }

                // Kind 18 probes whether a temporary file can be created in dir through the
                // registered storage provider's view of that directory.
                case 18: {
                    File file = (File) p1;
                    String str8 = (String) p2;
                    Intrinsics.checkNotNullParameter(file, "dir");
                    Intrinsics.checkNotNullParameter(str8, "name");
                    RemoteHandler provider = StorageRegistry.defaultStorage;
                    FileStore resolveDirectory;
                    // Falls back to local storage both when no provider is registered and when the
                    // provider returns null for this directory.
                    if (provider == null || (resolveDirectory = provider.resolveDirectory(file)) == null) {
                        resolveDirectory = new LocalStorage(file);
                    }
                    String str9 = ClipListing.prefix;
                    // The dash count is the name's length minus 17, floored at 0 by Math.max. A
                    // 20-character name gives 3 dashes and a 10-character name gives none, rather
                    // than a negative count.
                    String joinParts = Concat.joinParts("strike-room", StringUtils.repeat(Math.max(0, str8.length() - 17), "-"), ".probe");
                    Boolean probed;
                    try {
                        // makes the IOException handler below legal for javac
                        if (false) {
                            throw (IOException) null;
                        }
                        probed = (Boolean) resolveDirectory.runExclusive(new TempFileFactory(resolveDirectory, joinParts));
                    } catch (IOException e) {
                        // A full disk is a definite no and returns false. Any other IOException
                        // returns null, so the caller can tell unknown apart from out of space.
                        probed = ClipListing.isOutOfSpace(e) ? Boolean.FALSE : null;
                    }
                    return probed;
                }

                // Kind 19 opens a named file under root for reading. Local storage goes through
                // PhoneClipStorage.openFile. Other stores first reject an empty name or one
                // containing either path separator, so the name stays a single entry name.
                case 19: {
                    File file2 = (File) p1;
                    String str10 = (String) p2;
                    Intrinsics.checkNotNullParameter(file2, "root");
                    Intrinsics.checkNotNullParameter(str10, "name");
                    List<String> list = PhoneClipStorage.storagePaths;
                    RemoteHandler provider2 = StorageRegistry.defaultStorage;
                    FileStore resolveDirectory2;
                    if (provider2 == null || (resolveDirectory2 = provider2.resolveDirectory(file2)) == null) {
                        resolveDirectory2 = new LocalStorage(file2);
                    }
                    if (resolveDirectory2 instanceof LocalStorage) {
                        return PhoneClipStorage.openFile(file2, str10);
                    }
                    if (str10.length() == 0 || Strings.containsChar(str10, '/') || Strings.containsChar(str10, '\\')) {
                        throw new IOException("Invalid storage path");
                    }
                    if (resolveDirectory2.getEntry(str10) == null) {
                        // A missing entry is reported as IOException carrying an ENOENT
                        // ErrnoException, so callers that inspect the cause can treat it as
                        // file-not-found.
                        throw new IOException("No event details", new ErrnoException("open", OsConstants.ENOENT));
                    }
                    return resolveDirectory2.openInputStream(str10);
                }

                // Kinds 20 and 21 load the drive log from the app's drive-log directory for the
                // two long arguments, using the device's current default time zone. Kind 20
                // returns only the entries and kind 21 returns the whole loaded log.
                case 20: {
                    long longValue2 = ((Long) p1).longValue();
                    long longValue3 = ((Long) p2).longValue();
                    String str11 = Paths.driveLogs;
                    File dir = new File(str11);
                    TimeZone timezone = TimeZone.getDefault();
                    Intrinsics.checkNotNullExpressionValue(timezone, "getDefault(...)");
                    return (List) DriveLogs.loadLog(dir, longValue2, longValue3, timezone).entries;
                }

                case 21: {
                    long longValue4 = ((Long) p1).longValue();
                    long longValue5 = ((Long) p2).longValue();
                    String str12 = Paths.driveLogs;
                    File dir2 = new File(str12);
                    TimeZone timezone2 = TimeZone.getDefault();
                    Intrinsics.checkNotNullExpressionValue(timezone2, "getDefault(...)");
                    return DriveLogs.loadLog(dir2, longValue4, longValue5, timezone2);
                }

                // Kind 22 runs the action through TaskRunner with j on a new thread named
                // feed-recovery. As a daemon thread it does not keep the process alive on its own.
                case 22: {
                    long j = ((Long) p1).longValue();
                    Supplier action2 = (Supplier) p2;
                    Intrinsics.checkNotNullParameter(action2, "action");
                    Thread thread = new Thread(new TaskRunner(j, action2), "feed-recovery");
                    thread.setDaemon(true);
                    thread.start();
                    return Unit.INSTANCE;
                }

                // Kind 23 feeds a clip's fields into the digest in a fixed order, so reordering or
                // adding values changes every resulting digest. Missing identity parts are added
                // as empty strings, so exactly eight values are always added.
                case 23: {
                    DigestBuilder hash = (DigestBuilder) p1;
                    Asset clip = (Asset) p2;
                    Intrinsics.checkNotNullParameter(hash, "hash");
                    Intrinsics.checkNotNullParameter(clip, "clip");
                    hash.addValue(clip.name);
                    hash.addValue(String.valueOf(clip.size));
                    hash.addValue(clip.kind.name());
                    hash.addValue(clip.date);
                    hash.addValue(clip.time);
                    // Rear takes precedence: a rear clip records "rear" even when nativeOutput is
                    // also set. Otherwise a native clip records "native", and any other clip
                    // records "mosaic".
                    hash.addValue(clip.rear ? "rear" : clip.nativeOutput ? "native" : "mosaic");
                    ClipIdentity identity = clip.identity;
                    Object obj4 = identity != null ? identity.key : null;
                    String obj5 = obj4 != null ? obj4.toString() : null;
                    if (obj5 == null) {
                        obj5 = "";
                    }
                    hash.addValue(obj5);
                    // modified is read only when identity is present. A null identity contributes
                    // two empty strings, one for the key and one for the time.
                    String modifiedMs = identity != null ? identity.modified.toString() : null;
                    if (modifiedMs == null) {
                        modifiedMs = "";
                    }
                    hash.addValue(modifiedMs);
                    return Unit.INSTANCE;
                }

                // Default branch, taken by any kind without a case above: digests an event record
                // using the same eight values as kind 23, taken from its event. It then adds the
                // source stamp and the label, each as an empty string when null, for ten values in
                // total.
                default: {
                    DigestBuilder hash2 = (DigestBuilder) p1;
                    EventRecord item = (EventRecord) p2;
                    Intrinsics.checkNotNullParameter(hash2, "hash");
                    Intrinsics.checkNotNullParameter(item, "item");
                    RecordedEvent detail = item.event;
                    hash2.addValue(detail.name);
                    hash2.addValue(String.valueOf(detail.size));
                    hash2.addValue(detail.kind.name());
                    hash2.addValue(detail.date);
                    hash2.addValue(detail.time);
                    boolean nativeCamera = detail.nativeCamera;
                    boolean rearCamera = detail.rear;
                    x0.i_2 namePattern = ClipParser.FILENAME_PATTERN;
                    hash2.addValue(rearCamera ? "rear" : nativeCamera ? "native" : "mosaic");
                    ClipIdentity identity2 = detail.identity;
                    Object obj6 = identity2 != null ? identity2.key : null;
                    String obj7 = obj6 != null ? obj6.toString() : null;
                    if (obj7 == null) {
                        obj7 = "";
                    }
                    hash2.addValue(obj7);
                    String modifiedMs2 = identity2 != null ? identity2.modified.toString() : null;
                    if (modifiedMs2 == null) {
                        modifiedMs2 = "";
                    }
                    hash2.addValue(modifiedMs2);
                    FileStamp fileStamp = item.source;
                    String stampText = fileStamp != null ? fileStamp.toString() : null;
                    if (stampText == null) {
                        stampText = "";
                    }
                    hash2.addValue(stampText);
                    String str13 = item.label;
                    hash2.addValue(str13 != null ? str13 : "");
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Merges fresh event details into the JSON sidecar beside an event clip and, when thumbnail
     * bytes are given, writes a JPEG beside it. Returns details re-read from the merged JSON.
     * Returns null when the clip name is not an event file, when an IOException occurs, or when
     * the thumbnail write failed.
     */
    @Override
    public Object apply(Object p1, Object p2, Object p3, Object p4) {
        try {
            File dir = (File) p1;
            String clipName = (String) p2;
            EventDetail detail = (EventDetail) p3;
            byte[] bArr = (byte[]) p4;
            Intrinsics.checkNotNullParameter(dir, "dir");
            Intrinsics.checkNotNullParameter(clipName, "clip");
            Intrinsics.checkNotNullParameter(detail, "facts");
            RemoteHandler provider = StorageRegistry.defaultStorage;
            FileStore resolveDirectory;
            if (provider == null || (resolveDirectory = provider.resolveDirectory(dir)) == null) {
                resolveDirectory = new LocalStorage(dir);
            }
            CameraSide side = detail.heroCamera;
            String str = clipName;
            // Names that do not match the event-file pattern return null before anything is read
            // or written.
            if (EventPatterns.EVENT_FILE_PATTERN.match(str) == null) {
                return null;
            }
            try {
                // The sidecar shares the clip's base name, so clip.mp4 becomes clip.json. A name
                // without .mp4 simply gains .json.
                String removeSuffix = Strings.removeSuffix(str, ".mp4").concat(".json");
                JSONObject jSONObject = null;
                if (resolveDirectory.getEntry(removeSuffix) != null) {
                    byte[] readBytes = resolveDirectory.readBytes(removeSuffix);
                    // Corrupt JSON is treated like a missing file. The merge starts from an empty
                    // object, and the later write replaces the unreadable content.
                    try {
                        jSONObject = new JSONObject(new String(readBytes, Charsets.UTF_8));
                    } catch (JSONException e) {
                        jSONObject = null;
                    }
                }
                JSONObject json = jSONObject;
                if (json == null) {
                    json = new JSONObject();
                }
                // When a new thumbnail is coming and the stored heroCamera differs from the
                // current side, heroCamera is removed and the sidecar is rewritten first. This way
                // the stored file stops naming the old camera even if a later step throws before
                // the final write.
                if (bArr != null && json.has("heroCamera") && !Intrinsics.areEqual(json.optString("heroCamera"), side != null ? side.label : null)) {
                    json.remove("heroCamera");
                    String removeSuffix2 = Strings.removeSuffix(str, ".mp4").concat(".json");
                    String str2 = json.toString();
                    Intrinsics.checkNotNullExpressionValue(str2, "toString(...)");
                    byte[] bytes = str2.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    resolveDirectory.writeBytes(removeSuffix2, bytes);
                }

                // seen, score and distance are replaced only when detail carries a seen value, and
                // a null distance then deletes any stored one. A null seen leaves all three
                // untouched.
                String str3 = detail.seen;
                if (str3 != null) {
                    json.put("seen", str3);
                    json.put("score", detail.score);
                    if (detail.distance != null) {
                        json.put("distance", detail.distance);
                    } else {
                        json.remove("distance");
                    }
                }
                JSONArray marks = json.optJSONArray("marks");
                if (marks == null) {
                    marks = new JSONArray();
                }
                // Marks are deduplicated on the pair of time and seen value. A new mark matching a
                // stored one on both is skipped even if its distance differs, and among new
                // duplicates the first one wins.
                HashSet existingMarks = new HashSet<>();
                for (EventMark mark : (Iterable<EventMark>) EventStore.parseMarks(json)) {
                    existingMarks.add(new Pair(mark.atMs, mark.seen));
                }
                for (EventMark mark : (Iterable<EventMark>) detail.marks) {
                    if (existingMarks.add(new Pair(mark.atMs, mark.seen))) {
                        JSONObject store = new JSONObject().put("atMs", mark.atMs).put("seen", mark.seen);
                        String distance = mark.distance;
                        if (distance != null) {
                            store.put("distance", distance);
                        }
                        marks.put(store);
                    }
                }
                // An empty marks array is not written, so a sidecar that had no marks does not
                // gain an empty key.
                if (marks.length() > 0) {
                    json.put("marks", marks);
                }

                // Deterrents are the sidecar's map filtered by detail.deterrents. When nothing
                // remains the key is removed rather than kept as an empty value.
                ArrayList deterrents = MapUtils.toList(
                        MapUtils.filterBy(MapUtils.jsonToMap(json), detail.deterrents));
                if (deterrents.isEmpty()) json.remove("deterrents");
                else json.put("deterrents", MapUtils.toJson(deterrents));
                JSONArray pointIds = json.optJSONArray("notificationIds");
                if (pointIds == null) {
                    pointIds = new JSONArray();
                }
                // Stored ids seed the set, including any that fail the UUID pattern, so ids
                // already in the file are never dropped.
                IntIterable range = CommonUtils.intRangeUntil(0, pointIds.length());
                HashSet pointIdSet = new HashSet<>();
                Iterator it = range.iterator();
                while (((IntIterator) it).hasNext) {
                    pointIdSet.add(pointIds.optString(((IntIterator) it).nextInt()));
                }
                // Only new ids that match the UUID pattern are appended, after the existing ones,
                // keeping the stored order.
                for (String pointId : (List<String>) detail.notificationIds) {
                    if (EventPatterns.UUID_PATTERN.matches(pointId)) {
                        if (pointIdSet.add(pointId)) {
                            pointIds.put(pointId);
                        }
                    }
                }
                if (pointIds.length() > 0) {
                    json.put("notificationIds", pointIds);
                }
                // Starts true, so a call without thumbnail bytes counts as saved and still returns
                // details.
                boolean isThumbnailSaved = true;
                if (bArr != null) {
                    try {
                        String removeSuffix3 = Strings.removeSuffix(str, ".mp4") + ".jpg";
                        resolveDirectory.writeBytes(removeSuffix3, bArr);
                        isThumbnailSaved = true;
                    } catch (IOException e2) {
                        isThumbnailSaved = false;
                    }
                }

                // heroCamera is set only after the JPEG is written, so it describes the image
                // actually on disk. A null side removes the key.
                if (bArr != null && isThumbnailSaved) {
                    if (side != null) {
                        json.put("heroCamera", side.label);
                    } else {
                        json.remove("heroCamera");
                    }
                }
                String removeSuffix4 = Strings.removeSuffix(str, ".mp4") + ".json";
                String str4 = json.toString();
                Intrinsics.checkNotNullExpressionValue(str4, "toString(...)");
                byte[] bytes2 = str4.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
                // The sidecar is written even when the thumbnail write failed. Only the null
                // return value reports that failure.
                resolveDirectory.writeBytes(removeSuffix4, bytes2);
                if (isThumbnailSaved) {
                    // The result is rebuilt from the merged JSON rather than from detail, so it
                    // includes values that were already stored. An empty seen string becomes null,
                    // and a missing score reads as 0.
                    String optString = json.optString("seen");
                    String str5 = optString.length() == 0 ? null : optString;
                    float optDouble = (float) json.optDouble("score", 0.0d);
                    List<EventMark> marks2 = EventStore.parseMarks(json);
                    IntIterable range2 = CommonUtils.intRangeUntil(0, pointIds.length());
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range2, 10));
                    Iterator it2 = range2.iterator();
                    while (((IntIterator) it2).hasNext) {
                        arrayList.add(pointIds.optString(((IntIterator) it2).nextInt()));
                    }
                    ArrayList pointIdList = arrayList;
                    return new EventDetail(str5, optDouble, marks2, pointIdList, EventStore.parseDistance(json), null, deterrents);
                }
                return null;
            } catch (IOException e3) {
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean onRelease(EglThread monitor) {
        return EglThread.b(monitor);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime and never fails. The method never returns normally;
        // callers write "throw sneakyThrow(e)" only to satisfy the compiler's flow analysis.
        throw (T) thrown;
    }
}
