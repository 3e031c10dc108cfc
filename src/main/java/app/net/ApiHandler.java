/*
 * Gathers unrelated helpers that share one untyped source object, which each instance method casts
 * to the type it needs: a broadcast receiver for profile-install results, a Network for DNS
 * lookups, a connection pool for idle eviction, a Localizer for count and size text, a File for a
 * four-line saved record, SharedPreferences for PIN and theme values, and an UpdateSession for
 * update actions over HTTP. The constructor used decides which methods can work, and calling one
 * on a differently typed source throws ClassCastException. Static helpers build the JSON and
 * plain-text HTTP responses.
 */
package app.net;

import app.update.ValueFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Network;
import android.util.Log;

import android.content.BroadcastReceiver;

import connection.CameraModel;
import connection.EventListener;

import profile.ActionTarget;

import app.strike.AppLocale;
import app.strike.ArrayUtils;
import collections.CollectionsKt;
import kotlin.collections.ArrayDeque;
import collections.ListsKt;
import app.strike.MapUtils;

import app.io.FileIo;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.ui.Localizer;

import net.ClipType;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import app.bridge.HttpResponse;
import app.bridge.HttpUtils;

import app.device.PinSessions;
import app.device.SettingsStore;

import app.device2.SavedRecord;

import strings.Strings;

import kotlin.text.Charsets;
import text.Numbers2;

import app.lang.Pair;

import app.update.ReleaseInfo;
import app.update.UpdateSession;
import app.update.StateMonitor;

import util.IoUtils;

public final class ApiHandler implements ActionTarget, ClipType {
    /**
     * Holds whatever the chosen constructor stored; it stays null with the no-argument
     * constructor, so an instance method would then fail when it dereferences it.
     */
    public Object source;

    public ApiHandler(Object source) {
        this.source = source;
    }

    public ApiHandler(int kind) {
        // Picks the collection by kind: 3 gives an insertion-ordered map, 8 a Kotlin ArrayDeque,
        // and every other value, such as 0, an insertion-ordered set.
        switch (kind) {
            case 3:
                this.source = new LinkedHashMap<>();
                return;
            case 8:
                this.source = new ArrayDeque();
                return;
            default:
                this.source = new LinkedHashSet<>();
                return;
        }
    }

    public ApiHandler(Context context) {
        // Opens the "home" preferences with mode 0 (private) through the application context, so
        // the stored object is not tied to a shorter-lived context.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("home", 0);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        this.source = prefs;
    }

    public ApiHandler(int poolSize, long keepAliveDuration, TimeUnit timeUnit) {
        Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
        // Builds the connection pool bound to AdbSession.INSTANCE with the given size and
        // keep-alive; closeIdleConnections later works on it.
        this.source = new EventListener(AdbSession.INSTANCE, poolSize, keepAliveDuration, timeUnit);
    }

    public ApiHandler() {
    }

    @Override
    public void reportResultCode(int resultCode, Object details) {
        // Codes not listed, such as 0 or 9, keep the empty name but are still logged and
        // forwarded.
        String str = "";
        switch (resultCode) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with details cast to Throwable, so callers must
        // pass a Throwable or null for them; other codes ignore details.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            android.util.Log.e("ProfileInstaller", str, (Throwable) details);
        } else {
            android.util.Log.d("ProfileInstaller", str);
        }
        ((BroadcastReceiver) this.source).setResultCode(resultCode);
    }

    @Override
    public void logCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        InetAddress[] r = ((Network) this.source).getAllByName(hostname);
        Intrinsics.checkNotNullExpressionValue(r, "getAllByName(...)");
        return ArrayUtils.toList(r);
    }

    /**
     * Evicts every pooled connection with no active calls, however briefly it has been idle.
     */
    public void closeIdleConnections() {
        EventListener eventListener = (EventListener) this.source;
        Iterator it = eventListener.connections.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "connections.iterator()");
        while (it.hasNext()) {
            CameraModel refCameraModel = (CameraModel) it.next();
            Intrinsics.checkNotNullExpressionValue(refCameraModel, "connection");
            Socket deferred = null;
            // The idle check, removal and noNewExchanges flag happen under the connection's lock
            // so no call can attach in between; the socket is closed only after the lock is
            // released, keeping blocking I/O out of it.
            synchronized (refCameraModel) {
                if (refCameraModel.calls.isEmpty()) {
                    it.remove();
                    refCameraModel.noNewExchanges = true;
                    deferred = refCameraModel.socket;
                    Intrinsics.checkNotNull(deferred);
                }
            }
            if (deferred != null) {
                IoUtils.closeQuietly(deferred);
            }
        }
        // With the pool empty, pending cleanup tasks have nothing left to do, so they are
        // cancelled.
        if (eventListener.connections.isEmpty()) {
            eventListener.cleanupQueue.cancelAll();
        }
    }

    public String count(int n) {
        Localizer localizer = (Localizer) this.source;
        // The singular template is used only for exactly 1, so 0 and 2 both read as "{count}
        // clips" before substitution.
        return localizer.translate(n == 1 ? "{count} clip" : "{count} clips", MapUtils.mapOf(new Pair("count", Integer.valueOf(n))));
    }

    /** Formats a size given in megabytes as KB, MB or GB. */
    public String megabytes(double value) {
        double d;
        String sb;
        Localizer lambda1 = (Localizer) this.source;
        // Works in bytes: 0.5 gives 524288, under 1048576, so it prints as 512 KB; 1.5 gives
        // 1572864 bytes, shown as 1.5 MB; 2048 gives 2147483648 bytes, shown as 2.00 GB (English
        // locale).
        double d2 = value * 1024 * 1024;
        if (d2 < 1048576) {
            double d3 = d2 / 1024;
            if (Double.isNaN(d3)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            sb = Strings.concat(NumberFormat.getIntegerInstance((Locale) lambda1.locale).format(Math.round(d3)), " ", lambda1.translate("KB", AppLocale.EMPTY));
        } else {
            if (d2 < 1073741824) {
                d = 1048576.0d;
            } else {
                d = 1073741824.0d;
            }
            double d4 = d2 / d;
            if (d2 < 1073741824) {
                sb = Strings.concat(formatDecimal(1, d4), " ", lambda1.translate("MB", AppLocale.EMPTY));
            } else {
                sb = Strings.concat(formatDecimal(2, d4), " ", lambda1.translate("GB", AppLocale.EMPTY));
            }
        }
        return sb;
    }

    public String formatDecimal(int fractionDigits, double value) {
        // Forces exactly the given number of fraction digits in the Localizer's locale with
        // half-up rounding, so formatDecimal(2, 3.5) gives "3.50" and formatDecimal(1, 2.25) gives
        // "2.3" in an English locale.
        NumberFormat format = NumberFormat.getNumberInstance((Locale) ((Localizer) this.source).locale);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        String format2 = format.format(value);
        Intrinsics.checkNotNullExpressionValue(format2, "format(...)");
        return format2;
    }

    public SavedRecord readLast() {
        // Reads back the four-line file that write produces; returns null when the path is not a
        // regular file, the line count is not exactly four, or reading throws IOException.
        try {
            File file = (File) this.source;
            if (!file.isFile()) {
                file = null;
            }
            if (file != null) {
                List u = FileIo.readLines(file);
                if (u.size() == 4) {
                    String str = (String) u.get(0);
                    String str2 = (String) u.get(1);
                    // A non-numeric third line leaves its value null, while a non-numeric fourth
                    // line falls back to 0.
                    Long t = Numbers2.toLongOrNull((String) u.get(2));
                    Long longValue2 = Numbers2.toLongOrNull((String) u.get(3));
                    long aliveAtMs = longValue2 != null ? longValue2.longValue() : 0L;
                    return new SavedRecord(aliveAtMs, t, str, str2);
                }
            }
        } catch (IOException unused) {
        }
        return null;
    }

    public void savePinSet(Boolean value) {
        // A null argument removes the key instead of storing false, so readers see it as unset;
        // apply writes asynchronously.
        SharedPreferences prefs = (SharedPreferences) this.source;
        (value == null ? prefs.edit().remove("pinSet") : prefs.edit().putBoolean("pinSet", value.booleanValue())).apply();
    }

    /** Returns the stored theme, falling back to the "ui.theme" setting. */
    public String theme() {
        // Only a missing key triggers the fallback; any stored string is returned as is, and a
        // setting other than "light" maps to "dark".
        String string = ((SharedPreferences) this.source).getString("theme", null);
        if (string == null) {
            SettingsStore settingsStore = SettingsStore.INSTANCE;
            if (SettingsStore.getString("ui.theme", "dark").equals("light")) {
                return "light";
            }
            return "dark";
        }
        return string;
    }

    public HttpResponse statusResponse() {
        // Serializes the session's toJson(true) view as a UTF-8 body in a 200 application/json
        // reply; each accepted update action ends here so the client sees the resulting state.
        UpdateSession updateSession = (UpdateSession) this.source;
        String jSONObject = updateSession.toJson(true).toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
        byte[] bytes = jSONObject.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return new HttpResponse(200, "application/json", bytes, null, null, 24);
    }

    public HttpResponse handleUpdateAction(String refBody) {
        Intrinsics.checkNotNullParameter(refBody, "body");
        // A missing or unknown action falls through to the 400 reply at the end.
        String i = HttpUtils.getFormValue(refBody, "action");
        if (i != null) {
            // Switches on the string's hash first, then confirms with equals, since different
            // strings can share a hash.
            switch (i.hashCode()) {
                case 94627080:
                    if (i.equals("check")) {
                        ((UpdateSession) this.source).check(true);
                        return statusResponse();
                    }
                    break;
                case 1427818632:
                    if (i.equals("download")) {
                        UpdateSession updateSession = (UpdateSession) this.source;
                        // Checking the flags and starting the stage happen under the session's
                        // lock, so two concurrent requests cannot both start a download.
                        synchronized (updateSession) {
                            // Starts only when nothing is busy or running, no download is finished
                            // and a release is known; otherwise the unchanged status is returned.
                            if (!updateSession.busy && !updateSession.isRunning() && !updateSession.downloaded) {
                                ReleaseInfo release = updateSession.release;
                                if (release != null) {
                                    // Only download a release newer than the current version.
                                    if (MapUtils.compareValues(release.version, updateSession.currentVersion) <= 0) {
                                        release = null;
                                    }
                                    if (release != null) {
                                        // Progress is reset before the downloading stage starts,
                                        // so the status counts this attempt from zero.
                                        updateSession.downloaded = false;
                                        updateSession.downloadedBytes = 0L;
                                        updateSession.runStage("downloading", new StateMonitor(updateSession, release, 0));
                                    }
                                }
                            }
                        }
                        return statusResponse();
                    }
                    break;
                case 1957569947:
                    if (i.equals("install")) {
                        // Installing needs the form field confirmed=true; anything else, including
                        // a missing field, gets a 400 before the session is touched.
                        if (!Intrinsics.areEqual(HttpUtils.getFormValue(refBody, "confirmed"), "true")) {
                            byte[] bytes = "Confirm installation first".getBytes(Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            return new HttpResponse(400, "text/plain; charset=utf-8", bytes, null, null, 24);
                        }
                        UpdateSession updateSession2 = (UpdateSession) this.source;
                        synchronized (updateSession2) {
                            // Unlike download, install requires a finished download, and it passes
                            // 1 instead of 0 to StateMonitor.
                            if (!updateSession2.busy && !updateSession2.isRunning() && updateSession2.downloaded) {
                                ReleaseInfo release2 = updateSession2.release;
                                if (release2 != null) {
                                    updateSession2.runStage("installing", new StateMonitor(updateSession2, release2, 1));
                                }
                            }
                        }
                        return statusResponse();
                    }
                    break;
            }
        }
        byte[] bytes2 = "Choose an update action".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
        return new HttpResponse(400, "text/plain; charset=utf-8", bytes2, null, null, 24);
    }

    public static HttpResponse badRequest(String message) {
        // Wraps any message as a UTF-8 plain-text 400 reply.
        byte[] bytes = message.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return new HttpResponse(400, "text/plain; charset=utf-8", bytes, null, null, 24);
    }

    public static HttpResponse lockedResponse(long lockoutMs, String error) throws JSONException {
        // Replies 403 with ok false, the error text and the remaining lockout in milliseconds, so
        // a client can tell when to retry.
        String jSONObject = new JSONObject().put("ok", false).put("error", error).put("lockoutMs", lockoutMs).toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
        byte[] bytes = jSONObject.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return new HttpResponse(403, "application/json", bytes, null, null, 24);
    }

    public static HttpResponse okResponse() throws JSONException {
        String jSONObject = new JSONObject().put("ok", true).toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
        byte[] bytes = jSONObject.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return new HttpResponse(200, "application/json", bytes, null, null, 24);
    }

    public static HttpResponse sessionResponse() throws JSONException {
        String sessionToken;
        // Creates a random session token and registers it before handing it out as a cookie.
        synchronized (PinSessions.LOCK) {
            // The random source and session set are shared, so both are used under
            // PinSessions.LOCK; the token is stored before the reply is built, so it is valid once
            // the client gets the cookie.
            byte[] tokenBytes = new byte[16];
            PinSessions.random.nextBytes(tokenBytes);
            sessionToken = ArrayUtils.joinToString(tokenBytes, new ValueFormatter(0));
            PinSessions.sessions.add(sessionToken);
        }
        String jSONObject = new JSONObject().put("ok", true).toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
        byte[] bytes = jSONObject.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // The cookie is named strike, covers every path and is HttpOnly, so page scripts cannot
        // read it.
        Map headers = MapUtils.mapOf(new Pair("Set-Cookie", "strike=" + sessionToken + "; Path=/; HttpOnly"));
        return new HttpResponse(200, "application/json", bytes, null, headers, 8);
    }

    public void write(SavedRecord record) {
        // Writes four newline-separated lines to a sibling .tmp file, then moves it over the
        // target atomically so readLast sees the old or the new file, never a partial one;
        // IOExceptions are dropped.
        File file = (File) this.source;
        try {
            File tmpFile = new File(file.getPath() + ".tmp");
            Long ticks = record.serverStart;
            String ticksText;
            // A null server start becomes an empty line, so the file keeps the four lines readLast
            // requires.
            if (ticks == null || (ticksText = ticks.toString()) == null) {
                ticksText = "";
            }
            FileIo.writeText(tmpFile, CollectionsKt.joinToString(ListsKt.listOf(record.appVersion, record.bootId, ticksText, record.savedAt), "\n", null, "\n", null, 58));
            Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException unused) {
        }
    }
}
