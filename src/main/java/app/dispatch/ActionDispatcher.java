/*
 * Adapts a pair of captured objects to three-argument and two-argument callbacks. The
 * three-argument call always stores UI preferences and posts a refresh task. The two-argument call
 * switches on `kind`: it posts a player update, sets a cookie, sends a notification batch with
 * retry, looks up an encoder size, opens a remote access session, builds a list of diagnostic
 * label and value rows, or records bytes through a logger. The objects passed to the constructor
 * must have the types that the chosen branch casts them to, or the call fails with a
 * ClassCastException.
 */
package app.dispatch;

import app.vehicle.VehicleService;
import app.vehicle.DeviceTask;
import app.vehicle.BooleanProvider;
import app.vehicle.BydDeviceProbe;
import app.vehicle.DaemonCallback;
import app.vehicle.PermissionCheck;
import app.vehicle.TimedRunner;
import app.vehicle.LayerController;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.IntPair;
import app.camera.LensDefaults;

import org.json.JSONObject;

import app.device2.PowertrainMode;
import app.device2.ShellExecutor;
import app.device2.ParkedRailWrite;
import app.device2.WirelessAdb;

import app.strike2.NotificationBatchAction;
import app.strike2.StrikeConnectionService;
import app.strike2.ServiceHub;
import app.strike2.RemoteAccessSession;

import app.storage.RecordingOptions;
import app.storage.EncoderSupport;

import app.bridge.RequestRouter;
import app.bridge.RemoteHub;
import app.bridge.HubState;

import app.ui.ActionTask;
import app.text.Strings;
import app.format.Joiner;
import app.device.CameraVersion;
import app.device.DeviceProfiles;
import app.device.SettingsStore;
import app.events.SurveillanceSettings;
import net.NetworkUtils;
import app.net.ApiHandler;
import app.notice.NoticeStrings;

import app.lang.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.call.Function2;
import app.call.Function3;
import kotlin.jvm.internal.Intrinsics;

/** Function adapter whose two-argument behaviour is selected by {@code kind}. */
public final class ActionDispatcher implements Function3, Function2 {
    /**
     * Chooses the branch of the two-argument invoke: 1 to 6 have their own cases, and every other
     * value, 0 included, falls to the default branch. The three-argument invoke ignores it.
     */
    public final int kind;
    /**
     * Captured at construction and cast on each call to the type that the branch for `kind`
     * expects; it is never reassigned.
     */
    public final Object first;
    public final Object second;

    /**
     * Parameter order is first, second, kind, which differs from the field order; callers must
     * pass the kind last.
     */
    public ActionDispatcher(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object a, Object b, Object c) {
        // `kind` is not consulted here, so any instance called with three arguments must hold an
        // ApiHandler and a WebViewTask whatever its kind.
        ApiHandler settings = (ApiHandler) first;
        WebViewTask applied = (WebViewTask) second;
        String theme = (String) a;
        String language = (String) b;
        String sidebar = (String) c;
        // All three checks run before the editor is opened, so a null argument throws before any
        // preference is touched.
        Intrinsics.checkNotNullParameter(theme, "theme");
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(sidebar, "sidebar");
        // The handler's `source` must be a SharedPreferences instance; each key below is put only
        // when its value passes its check, so invalid input leaves the old value in place.
        SharedPreferences.Editor editor = ((SharedPreferences) settings.source).edit();
        // Only known values are stored.
        if (theme.equals("dark") || theme.equals("light")) {
            editor.putString("theme", theme);
        }
        List supported = NoticeStrings.SUPPORTED_LANGUAGES;
        if (NoticeStrings.isSupportedLanguage(language)) {
            editor.putString("language", language);
        }
        if (sidebar.equals("collapsed") || sidebar.equals("expanded")) {
            editor.putString("sidebar", sidebar);
        }
        // A single apply writes whichever keys passed; if none passed, the edit is empty and
        // nothing changes.
        editor.apply();
        // Posted after apply, which updates the in-memory preferences at once, so the task on the
        // main thread reads the new values.
        ShellWebView.mainHandler.post(applied);
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object a, Object b) {
        switch (kind) {
        case 1: {
            final WebView view = (WebView) first;
            final VideoPlayer mp = (VideoPlayer) second;
            // Both values are unboxed here, so a null time or flag throws a NullPointerException
            // before anything is posted.
            long futureMs = (Long) a;
            boolean playing = (Boolean) b;
            ShellWebView.mainHandler.post(new ForegroundUpdate(view, mp, futureMs, playing));
            return Unit.INSTANCE;
        }
        case 2: {
            final WebView view = (WebView) first;
            final ShellWebViewClient owner = (ShellWebViewClient) second;
            String cookie = (String) a;
            ((Boolean) b).getClass();
            Intrinsics.checkNotNullParameter(cookie, "cookie");
            // The identity check skips the cookie when this view is no longer the current one, so
            // a replaced view neither sets the cookie nor runs the OpenData callback.
            if (ShellWebView.webView == view) {
                CookieManager.getInstance().setCookie(NetworkUtils.buildLocalUrl("/"), cookie,
                    new OpenData(view, owner, cookie));
            }
            return Unit.INSTANCE;
        }
        case 3: {
            final List events = (List) first;
            final ServiceHub strike = (ServiceHub) second;
            StrikeConnectionService service = (StrikeConnectionService) a;
            Function0 cancelled = (Function0) b;
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(cancelled, "cancelled");
            // The provider built from the cancellation function and the hub is the liveness check
            // that invokeWithRetry receives alongside the batch action.
            BooleanProvider alive = new BooleanProvider(
                cancelled, strike, 13);
            // The events list is checked only after the provider is built, but before it reaches
            // the batch action.
            Intrinsics.checkNotNullParameter(events, "events");
            service.invokeWithRetry(alive, new NotificationBatchAction(events, 1));
            return Unit.INSTANCE;
        }
        case 4: {
            final IntPair size = (IntPair) first;
            final RecordingOptions config = (RecordingOptions) second;
            String mime = (String) a;
            // Unboxing a null bitrate throws here; the frame rate comes from the recording
            // options, not from the caller.
            int bitrate = (Integer) b;
            Intrinsics.checkNotNullParameter(mime, "mime");
            // Both the requested size and the final constant are passed through unchanged.
            return EncoderSupport.findHardwareEncoderSize(size, mime, config.frameRateFps,
                bitrate, 2130708361);
        }
        case 5: {
            final HubState hub = (HubState) first;
            final Context context = (Context) second;
            String carId = (String) a;
            String token = (String) b;
            Intrinsics.checkNotNullParameter(carId, "carId");
            Intrinsics.checkNotNullParameter(token, "token");
            // Each route binds a RemoteHub method, found by name and JVM descriptor, to the hub's
            // receiver. The leading number equals the method's parameter count, for example 5 for
            // phoneDeleteClip with String, String, String, long, String. The wrapper type follows
            // that count: ActionTask for 0, DaemonCallback for 1, RouteDispatcher for 2 to 5. A
            // new route must keep the name, descriptor, count and wrapper consistent.
            RequestRouter routes = new RequestRouter(
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneStatus", "phoneStatus$app_release()Lcom/brarobex/server/Response;", 0, 0, 25),
                new RouteDispatcher(4, hub.getReceiver(), RemoteHub.class, "phoneLibrary", "phoneLibrary$app_release(Ljava/lang/String;IILjava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 14),
                new RouteDispatcher(4, hub.getReceiver(), RemoteHub.class, "phoneClip", "phoneClip$app_release(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 15),
                new RouteDispatcher(4, hub.getReceiver(), RemoteHub.class, "phoneEventBands", "phoneEventBands$app_release(Ljava/lang/String;IILjava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 16),
                new DaemonCallback(1, hub.getReceiver(), RemoteHub.class, "phoneSettings", "phoneSettings$app_release(Ljava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 29),
                new RouteDispatcher(3, hub.getReceiver(), RemoteHub.class, "phoneSaveSetting", "phoneSaveSetting$app_release(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 17),
                new RouteDispatcher(5, hub.getReceiver(), RemoteHub.class, "phoneDeleteClip", "phoneDeleteClip$app_release(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 18),
                new RouteDispatcher(2, hub.getReceiver(), RemoteHub.class, "phoneThumb", "phoneThumb$app_release(Ljava/lang/String;Ljava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 19),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneLog", "phoneLog$app_release()Lcom/brarobex/server/Response;", 0, 0, 27),
                new DaemonCallback(1, hub.getReceiver(), RemoteHub.class, "phoneNotificationClip", "phoneNotificationClip$app_release(Ljava/lang/String;)Lcom/brarobex/server/Response;", 0, 0, 27),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneServices", "phoneServices$app_release()Lcom/brarobex/server/Response;", 0, 0, 18),
                new DaemonCallback(1, hub.getReceiver(), RemoteHub.class, "phoneSetRecorder", "phoneSetRecorder$app_release(Z)Lcom/brarobex/server/Response;", 0, 0, 28),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneByd", "phoneByd$app_release()Lcom/brarobex/server/Response;", 0, 0, 19),
                new RouteDispatcher(2, hub.getReceiver(), RemoteHub.class, "phoneSetByd", "phoneSetByd$app_release(Ljava/lang/String;Z)Lcom/brarobex/server/Response;", 0, 0, 13),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneUpdateStatus", "phoneUpdateStatus$app_release()Lcom/brarobex/server/Response;", 0, 0, 20),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneUpdateCheck", "phoneUpdateCheck$app_release()Lcom/brarobex/server/Response;", 0, 0, 21),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneReportStart", "phoneReportStart$app_release()Lcom/brarobex/server/Response;", 0, 0, 22),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneReportStatus", "phoneReportStatus$app_release()Lcom/brarobex/server/Response;", 0, 0, 23),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneReportFile", "phoneReportFile$app_release()Lcom/brarobex/server/Response;", 0, 0, 24),
                new ActionTask(0, hub.getReceiver(), RemoteHub.class, "phoneLiveCamera", "phoneLiveCamera$app_release()Lorg/json/JSONObject;", 0, 0, 26));
            // The live stream route is passed on its own rather than in the table; its descriptor
            // returns an AutoCloseable, unlike the Response of the other routes.
            return new RemoteAccessSession(context, carId, token, routes,
                new RouteDispatcher(4, hub.getReceiver(), RemoteHub.class, "phoneLive", "phoneLive$app_release(Ljava/lang/String;ZLkotlin/jvm/functions/Function1;Lkotlin/jvm/functions/Function0;)Ljava/lang/AutoCloseable;", 0, 0, 12));
        }
        case 6: {
            final Context context = (Context) first;
            final VehicleService gauges = (VehicleService) second;
            JSONObject recorderStatus = (JSONObject) a;
            JSONObject cameraStatus = (JSONObject) b;
            // May be null, which later yields "unknown" for burning fuel and no powertrain mode.
            Boolean burnsFuel = gauges.isHybrid();
            CameraVersion generation = DeviceProfiles.currentProfile();
            boolean nativeTransport = PermissionCheck.hasNativeTransport();
            boolean diLink100 = LensDefaults.isDiLink100(Build.MODEL, Build.PRODUCT, Build.DEVICE);
            ArrayList<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
            // Rows keep insertion order, so the order of these calls is the order of the returned
            // list.
            Strings.addEntry("Power device",
                BydDeviceProbe.describeDeviceClass(new String[]{"android.hardware.bydauto.power.BYDAutoPowerDevice"}, context),
                rows);
            String clock = BydDeviceProbe.describeDeviceClass(BydDeviceProbe.deviceClassNames, context);
            rows.add(new Pair<String, String>("Special device", clock));
            // The finally block shuts the runner down even when runWithin throws. The row uses the
            // result's first value, then its second, and "no answer" when both are null.
            TimedRunner inBudget = new TimedRunner(4000L);
            String bsd;
            try {
                LayerController result = inBudget.runWithin(2000L,
                    new DeviceTask(
                        context, generation, nativeTransport, 0));
                bsd = (String) result.first;
                if (bsd == null) {
                    bsd = (String) result.second;
                    if (bsd == null) {
                        bsd = "no answer";
                    }
                }
            } finally {
                inBudget.shutdown();
            }
            rows.add(new Pair<String, String>("MCU status", bsd));

            List<Pair<String, String>> backlights;
            // The labelled block lets the LinkageError handler store a single row and break past
            // the rest, so `backlights` is assigned on every path.
            probe: {
                List<Method> methods;
                try {
                    // Reflection over a platform class can throw a LinkageError, for example
                    // NoClassDefFoundError, when a signature names a class the device lacks.
                    Method[] declared = PowerManager.class.getDeclaredMethods();
                    Intrinsics.checkNotNullExpressionValue(declared, "getDeclaredMethods(...)");
                    methods = e0.k_2.H(declared);
                } catch (LinkageError e) {
                    backlights = Strings.singleEntry("PowerManager calls",
                        Strings.concat3("could not be listed (", e.getClass().getSimpleName(), ")"));
                    break probe;
                }
                Iterable<String> candidates = e0.n_2.w(new String[]{
                    "wakeUp",
                    "userActivity",
                    "goToSleep",
                });
                ArrayList<Pair<String, String>> rests = new ArrayList<Pair<String, String>>(e0.o_2.C(candidates));
                // Adds one row per candidate name, each describing only the declared methods with
                // that name.
                for (String candidateD : candidates) {
                    Strings.addEntry(
                        Strings.concat("PowerManager.", candidateD),
                        BydDeviceProbe.describeMethods(methods, new String[]{candidateD}),
                        rests);
                }
                // Arrays.copyOf takes the first five feature method names and pads with nulls if
                // the array is shorter.
                String maps = BydDeviceProbe.describeMethods(methods, Arrays.copyOf(BydDeviceProbe.featureMethodNames, 5));
                Pair<String, String> devices = new Pair<String, String>("PowerManager backlight calls", maps);
                List<Pair<String, String>> excess = e0.m_2.b0(rests, devices);
                boolean found = false;
                // The scan stops at the first field with this name; `found` stays false if none
                // matches.
                try {
                    Field[] declaredFields = PowerManager.class.getDeclaredFields();
                    Intrinsics.checkNotNullExpressionValue(declaredFields, "getDeclaredFields(...)");
                    for (Field field : declaredFields) {
                        if (Intrinsics.areEqual(field.getName(), "GO_TO_SLEEP_REASON_ACCOFF")) {
                            found = true;
                            break;
                        }
                    }
                } catch (LinkageError e) {
                    // Fields that cannot be listed count as absent.
                }
                backlights = e0.m_2.b0(excess,
                    new Pair<String, String>(
                        "GO_TO_SLEEP_REASON_ACCOFF",
                        found ? "present" : "absent"));
            }
            e0.t_2.E(rows, backlights);

            PackageManager packageManager = context.getPackageManager();
            Intrinsics.checkNotNullExpressionValue(packageManager, "getPackageManager(...)");
            boolean surveillanceApp = false;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // leaves the flag false; the flag value is passed unchanged.
                packageManager.getPackageInfo("com.byd.sentrymode", 8192);
                surveillanceApp = true;
            } catch (PackageManager.NameNotFoundException e2) {
                // Not installed.
            }
            // Folded mirrors are passed to buildFeatureList as false, so the list depends on the
            // mirror setting.
            boolean window = SurveillanceSettings.INSTANCE.isMirrorsFolded();
            List<ParkedRailWrite> rails = WirelessAdb.buildFeatureList(generation, nativeTransport, true, !window);
            Pair<String, String> railIds;
            // An empty feature list gives a fixed explanatory row instead of ID lists.
            if (rails.isEmpty()) {
                railIds = new Pair<String, String>("Parked rail IDs",
                    "none, DiLink 5 without native transport sends no rail writes");
            } else {
                // Splits the rails by their power flag into two ID lists, keeping the rails' order
                // within each group.
                List<ParkedRailWrite> power = new ArrayList<ParkedRailWrite>();
                for (Object item : rails) {
                    ParkedRailWrite railD = (ParkedRailWrite) item;
                    if (railD.power) {
                        power.add(railD);
                    }
                }
                List<Integer> p = new ArrayList<Integer>(e0.o_2.C(power));
                for (ParkedRailWrite call : power) {
                    p.add(Integer.valueOf(call.id));
                }
                List<ParkedRailWrite> special = new ArrayList<ParkedRailWrite>();
                for (Object item : rails) {
                    ParkedRailWrite plan = (ParkedRailWrite) item;
                    if (!plan.power) {
                        special.add(plan);
                    }
                }
                List<Integer> s = new ArrayList<Integer>(e0.o_2.C(special));
                for (ParkedRailWrite battery : special) {
                    s.add(Integer.valueOf(battery.id));
                }
                // Each text is null when its group has no rails, so the list of parts holds a null
                // for that group.
                String powerText = p.isEmpty() ? null
                    : "power device " + e0.m_2.T(p, ", ", null, null, null, 62);
                String specialText = s.isEmpty() ? null
                    : "special device " + e0.m_2.T(s, ", ", null, null, null, 62);
                List<String> parts = e0.n_2.x(new String[]{powerText, specialText});
                String direction = e0.m_2.T(parts, "; ", null, null, null, 62);
                railIds = new Pair<String, String>("Parked rail IDs", direction);
            }
            rows.add(railIds);

            // A mode is chosen only when `diLink100` holds and fuel use is known: true gives
            // HYBRID, false gives ELECTRIC. For example, a model that matches with isHybrid false
            // yields ELECTRIC and the summary "yes, the " plus that label plus " one".
            PowertrainMode powertrain = (diLink100 && burnsFuel != null)
                ? (burnsFuel ? PowertrainMode.HYBRID : PowertrainMode.ELECTRIC)
                : null;
            String summary = powertrain == null ? "no"
                : Strings.concat3(
                    "yes, the ", powertrain.label, " one");
            String lead = diLink100 ? "yes" : "no";
            String context2 = burnsFuel == null ? "unknown"
                : (burnsFuel ? "yes" : "no");
            // The folded-mirror note is added only when a mode was chosen and the mirrors are
            // folded.
            String consequence = (window && powertrain != null)
                ? ", without the car's sentry mode so the mirrors stay folded" : "";
            Strings.addEntry("Sentry heartbeat would run",
                Joiner.finish(new StringBuilder().append(summary).append(" (DiLink 100: ").append(lead).append(", burns fuel: ").append(context2), consequence, ")"),
                rows);

            String fifth = surveillanceApp ? "installed" : "not installed";
            Strings.addEntry("BYD Sentry app", fifth, rows);

            // Without the feature the row says there is no choice; otherwise it reports whether a
            // parked hold asks for the car's sentry mode.
            boolean mirrorChoice = WirelessAdb.hasFeature(surveillanceApp, generation, nativeTransport);
            String mirrors = !mirrorChoice ? "no choice on this car"
                : (window ? "folded, so a parked hold does not ask the car for its sentry mode"
                          : "unfolded, so a parked hold asks the car for its sentry mode");
            rows.add(new Pair<String, String>("Mirrors while parked", mirrors));

            ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            // A null recorder status gives one explanatory row in place of the rails, surveillance
            // and ACC rows.
            if (recorderStatus == null) {
                Strings.addEntry("Recorder",
                    "not running, so parked rails, surveillance and ACC were not asked", pairs);
            } else {
                // optBoolean yields false when the key is missing, so a missing value reads as
                // "no".
                boolean held = recorderStatus.optBoolean("rails");
                String keepAwake = held ? "yes" : "no";
                Pair<String, String> d = new Pair<String, String>("Parked rails held", keepAwake);
                pairs.add(d);
                // optString yields an empty string for a missing key, which is shown as a dash;
                // the reason is appended in brackets only when it is non-empty.
                String d2 = recorderStatus.optString("sentry");
                if (d2.length() == 0) {
                    d2 = "—";
                }
                String d3 = recorderStatus.optString("sentryReason");
                Intrinsics.checkNotNull(d3);
                String text = d3.length() == 0 ? d2 : Strings.concat4(d2, " (", d3, ")");
                pairs.add(new Pair<String, String>("Surveillance mode", text));
                // Only real Boolean values map to on or off; a missing key or a string such as
                // "true" gives "unknown".
                Object d4 = recorderStatus.opt("accOn");
                String state = Intrinsics.areEqual(d4, Boolean.TRUE) ? "on"
                    : (Intrinsics.areEqual(d4, Boolean.FALSE) ? "off" : "unknown");
                Strings.addEntry("ACC (recorder)", state, pairs);
            }
            // A null camera status or an empty "rest" value adds a row only when `diLink100`
            // holds, and then it says the value was not reported.
            String d5 = cameraStatus != null ? cameraStatus.optString("rest") : null;
            String name = d5 != null ? d5 : "";
            if (name.length() > 0) {
                Strings.addEntry("Camera rest and keep-awake", name, pairs);
            } else if (diLink100) {
                Strings.addEntry("Camera rest and keep-awake",
                    "not reported, the recorder sends it only while it runs", pairs);
            }
            e0.t_2.E(rows, pairs);

            // Only this camera version gets the four extra rows; both settings read false when
            // unset.
            if (generation == CameraVersion.DILINK5) {
                String enabled = SettingsStore.getBoolean("surveillance.enabled", false)
                    ? "on" : "off";
                Pair<String, String> surveillance = new Pair<String, String>("Surveillance",
                    enabled);
                String h = SettingsStore.getBoolean("surveillance.keepWifi", false)
                    ? "on" : "off";
                Pair<String, String> keepWifi = new Pair<String, String>(
                    "Keep Wi-Fi", h);
                String answer = !nativeTransport
                    ? "no, so DiLink 5 sends no parked rail writes" : "yes";
                Pair<String, String> p2 = new Pair<String, String>("BYD native transport",
                    answer);
                String e = nativeTransport
                    ? "Strike will try the parked rails"
                    : "No: this firmware gives Strike no way to ask the car to keep the head unit powered";
                e0.t_2.E(rows,
                    e0.n_2.w(new Pair[]{surveillance, keepWifi, p2,
                        new Pair<String, String>(
                            "Can Strike hold power", e)}));
            }
            // The list holds the device rows first, then the recorder and camera rows, then the
            // version-specific rows.
            return rows;
        }
        // Handles every kind not matched above, including 0, by passing the executor, name and
        // bytes to the hub's logger and returning its result.
        default: {
            final RemoteHub hub = (RemoteHub) first;
            final ShellExecutor view = (ShellExecutor) second;
            String readableName = (String) a;
            byte[] data = (byte[]) b;
            // The check message says "name" although the local is `readableName`, so a failure
            // reports that name.
            Intrinsics.checkNotNullParameter(readableName, "name");
            Intrinsics.checkNotNullParameter(data, "bytes");
            return hub.logger.record(view, readableName, data);
        }
        }
    }
}
