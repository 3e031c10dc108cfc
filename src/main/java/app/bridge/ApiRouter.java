/*
 * Dispatches one HTTP API request, fixed at construction by method, path, body, origin flag,
 * unlock token and client id, to the component in a shared RemoteHub that owns the endpoint. The
 * response is built when get() is called. get() first applies two global gates: security paths are
 * refused to callers off the car's screen, and writes are refused while an update installs. It
 * then tests the path against each endpoint in a fixed order, where the first match wins. Some
 * endpoints are handled inline here, such as the PIN flow and the recording settings with their
 * storage-budget checks. Others go straight to a hub component, and an unmatched path returns a
 * not-found response.
 */
package app.bridge;

import app.call.BooleanSetter;
import app.call.Mapper;
import app.call.Supplier;
import app.camera.MediaRequestHandler;
import app.device.AppLog;
import app.device.PinCheck;
import app.device.PinSessions;
import app.device.PinStore;
import app.device.SettingsStore;
import app.device2.AppContext;
import app.device2.NavIcon;
import app.device2.Paths;
import app.device2.ShellExecutor;
import app.device2.SurveillanceServer;
import app.ui.ClipStreamer;
import app.lang.InvalidStateException;
import app.lang.ValuePair;
import app.notice.NoticeStrings;

import app.strike2.NetUtils;
import app.net.ApiHandler;
import net.NetworkUtils;
import app.pin.PinFormat;
import app.report.AutostartHub;
import app.report.LaunchCommands;
import app.report.PendingValue;
import app.report.RebootStep;
import app.report.RecorderSession;
import app.report.ScoreCalculator;
import app.report.SensorStatus;
import app.report.SizePair;
import app.report.StorageProbe;
import app.report.SubmissionParser;
import app.storage.CameraEntry;
import app.storage.DispatchTask;
import app.storage.EvictionPlanner;
import app.storage.FileClipStore;
import app.storage.OptionSet;
import app.storage.PathUtils;
import app.storage.PreferenceAction;
import app.storage.RecordingSettings;
import app.storage.StorageHelper;
import app.strike.MapUtils;
import app.strike.StrikeUtilsKt;
import app.vehicle.DeferredCall;
import app.vehicle.LayerController;
import app.vehicle.LruStore;
import app.vehicle.RemoteHandler;
import app.vehicle.StateSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes one HTTP API request to the component that owns the endpoint.
 */
public final class ApiRouter implements Supplier {
    /**
     * Shared hub of components that the endpoints read and act on. The router only looks up its
     * members and never replaces them, so every branch below goes through the same instances.
     */
    public final RemoteHub repository;
    public final String httpMethod;
    public final String path;
    public final String requestBody;
    /**
     * True when the request came from the car's own screen. The security, language, theme and
     * developer-options gates test it here, and many delegated handlers also receive it.
     */
    public final boolean fromCarScreen;
    /**
     * Session token that the security GET looks up in PinSessions.sessions while holding
     * PinSessions.LOCK. It may be null, and a null token never counts as unlocked once a PIN is
     * set.
     */
    public final String unlockToken;
    /**
     * Client id passed to the analytics report and to both clip-delete paths. The router never
     * reads it for itself.
     */
    public final String analyticsClientId;

    /**
     * Stores the request as given and checks nothing. Validation happens per endpoint inside
     * get().
     */
    public ApiRouter(RemoteHub repository, String httpMethod, String path, String requestBody,
                     boolean fromCarScreen, String unlockToken, String analyticsClientId) {
        this.repository = repository;
        this.httpMethod = httpMethod;
        this.path = path;
        this.requestBody = requestBody;
        this.fromCarScreen = fromCarScreen;
        this.unlockToken = unlockToken;
        this.analyticsClientId = analyticsClientId;
    }

    /**
     * Builds the response, and each call runs the routing again against the same stored request.
     * Branches are tested in order: an exact path is checked before its slash-terminated prefix
     * form, for example "/api/recording/clips" before "/api/recording/clips/". The shared fields
     * are copied into locals first, and every later step reads only those locals.
     */
    @Override
    public final Object get() {
        // Anything thrown in the body, checked exceptions included, is caught at the end and
        // rethrown unchanged through sneakyThrow instead of being wrapped.
        try {
            RemoteHub repository = this.repository;
            String httpMethod = this.httpMethod;
            String path = this.path;
            String requestBody = this.requestBody;
            boolean fromCarScreen = this.fromCarScreen;
            String unlockToken = this.unlockToken;
            String analyticsClientId = this.analyticsClientId;
            // The PIN endpoints are only served to the car's own screen.
            if (!fromCarScreen && path.startsWith("/api/security")) {
                return HttpUtils.lockedResponse();
            }
            // Handled before the install gate below, so GET and POST on this endpoint still reach
            // the update store while an update is installing.
            if (Objects.equals(path, "/api/updates")) {
                if (httpMethod.equals("GET")) {
                    return repository.updateStore.statusResponse();
                }
                if (httpMethod.equals("POST")) {
                    return repository.updateStore.handleUpdateAction(requestBody);
                }
                return ResponseFactory.methodNotAllowed();
            }
            // While an update installs, only reads, unlocking and the shell check go through.
            if (!httpMethod.equals("GET") && !Objects.equals(path, "/api/security/unlock")
                    && !Objects.equals(path, "/api/daemons/shell") && repository.updater.isInstalling()) {
                // For example, a DELETE on "/api/recording/clips/a.mp4" during an install gets
                // this 409. A GET on any path still passes, and so does a POST to
                // "/api/security/unlock" or "/api/daemons/shell".
                return new HttpResponse(409, "text/plain; charset=utf-8", "Strike is installing an update".getBytes(StandardCharsets.UTF_8), null, null, 24);
            }
            // Only POST is served. A non-car caller gets 403 before the body is read, a missing or
            // unsupported language gets 400, and a failed save gets 503.
            if (Objects.equals(path, "/api/language")) {
                if (httpMethod.equals("POST")) {
                    ApiHandler startupTasks = repository.startupTasks;
                    if (!fromCarScreen) {
                        return new HttpResponse(403, "text/plain; charset=utf-8", "Set the car language from the car's screen".getBytes(StandardCharsets.UTF_8), null, null, 24);
                    }
                    String language = HttpUtils.getFormValue(requestBody, "language");
                    if (language != null && NoticeStrings.isSupportedLanguage(language)) {
                        // The preference action's d(...) returns a Boolean success flag for the
                        // write. False becomes 503, and the language is echoed back only after it
                        // has been saved.
                        if (!((Boolean) ((PreferenceAction) startupTasks.source).d(language))) {
                            return new HttpResponse(503, "text/plain; charset=utf-8", "Could not save the language".getBytes(StandardCharsets.UTF_8), null, null, 24);
                        }
                        return new HttpResponse(200, "application/json", new JSONObject().put("language", language).toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
                    }
                    return new HttpResponse(400, "text/plain; charset=utf-8", "Choose a supported language".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                return ResponseFactory.methodNotAllowed();
            }
            // Follows the same shape as the language endpoint: non-POST gives 405, off-car gives
            // 403, a bad value gives 400, a failed save gives 503, and success echoes the saved
            // value.
            if (Objects.equals(path, "/api/theme")) {
                if (!httpMethod.equals("POST")) {
                    return ResponseFactory.methodNotAllowed();
                }
                ApiHandler shutdownTasks = repository.shutdownTasks;
                if (!fromCarScreen) {
                    return new HttpResponse(403, "text/plain; charset=utf-8", "Set the car theme from the car's screen".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                String theme = HttpUtils.getFormValue(requestBody, "theme");
                // Exactly "dark" or "light" is accepted. A missing field gives null, which matches
                // neither, so it also returns 400.
                if (!Objects.equals(theme, "dark") && !Objects.equals(theme, "light")) {
                    return new HttpResponse(400, "text/plain; charset=utf-8", "Choose dark or light".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                if (!((Boolean) ((PreferenceAction) shutdownTasks.source).d(theme))) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", "Could not save the theme".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                return new HttpResponse(200, "application/json", new JSONObject().put("theme", theme).toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
            }
            // The online session handler receives the origin flag itself, so any car-only rules
            // for this endpoint live there rather than here.
            if (Objects.equals(path, "/api/online")) {
                if (httpMethod.equals("GET")) {
                    return repository.remoteSession.onlineStatus(fromCarScreen);
                }
                if (httpMethod.equals("POST")) {
                    return repository.remoteSession.handleOnline(requestBody, fromCarScreen);
                }
                return ResponseFactory.methodNotAllowed();
            }
            // Off-car callers never reach this point because of the "/api/security" prefix check
            // at the top. The GET reports the PIN state, and the POST runs one of three actions
            // named by the "action" form field.
            if (Objects.equals(path, "/api/security")) {
                if (httpMethod.equals("GET")) {
                    ApiHandler pinStore = repository.pinStore;
                    JSONObject out = new JSONObject();
                    PinStore store = (PinStore) pinStore.source;
                    boolean isSet = store.isSet();
                    out.put("set", isSet);
                    boolean unlocked;
                    // With no PIN set, every caller counts as unlocked. With a PIN set, the token
                    // must be non-null and present in the shared session set, and that lookup is
                    // done under PinSessions.LOCK.
                    if (isSet) {
                        synchronized (PinSessions.LOCK) {
                            unlocked = unlockToken != null && PinSessions.sessions.contains(unlockToken);
                        }
                    } else {
                        unlocked = true;
                    }
                    out.put("unlocked", unlocked);
                    out.put("lockoutMs", store.lockoutMs());
                    out.put("resetPath", Paths.resetPath);
                    return new HttpResponse(200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                if (httpMethod.equals("POST")) {
                    ApiHandler pinStore = repository.pinStore;
                    // A missing action gives 400. An unknown action name falls through to the
                    // default case and also gives 400.
                    String action = HttpUtils.getFormValue(requestBody, "action");
                    if (action == null) {
                        return ApiHandler.badRequest("No action named");
                    }
                    // PIN check ordinals: 0 accepted, 1 wrong, 2 locked out, 3 no PIN set.
                    switch (action) {
                        // The current PIN must check out before anything is cleared. A wrong or
                        // locked-out check returns a locked response and leaves the record
                        // untouched. If no PIN is set, the request succeeds without writing
                        // anything.
                        case "clear": {
                            String current = HttpUtils.getFormValue(requestBody, "current");
                            if (current == null) {
                                return ApiHandler.badRequest("No current PIN given");
                            }
                            PinStore store = (PinStore) pinStore.source;
                            switch (store.check(current).ordinal()) {
                                case 0:
                                    break;
                                case 1:
                                    return ApiHandler.lockedResponse(0L, "wrong");
                                case 2:
                                    return ApiHandler.lockedResponse(store.lockoutMs(), "locked");
                                case 3:
                                    return ApiHandler.okResponse();
                                default:
                                    throw new InvalidStateException();
                            }
                            // The read, modify and write run under the store's own lock, so a
                            // concurrent writer holding that lock cannot interleave with this one.
                            // A missing record is replaced by an empty one before the fields are
                            // blanked.
                            synchronized (store.lock) {
                                JSONObject record = store.readRecord();
                                if (record == null) {
                                    record = new JSONObject();
                                }
                                // Blanking the salt and hash, zeroing the rounds, and resetting
                                // the fail count and lock deadline together leave the record in
                                // the reset state that this clear action writes. Other record
                                // fields are kept as read.
                                record.put("salt", "");
                                record.put("hash", "");
                                record.put("rounds", 0);
                                record.put("fails", 0);
                                record.put("lockUntilMs", 0L);
                                store.writeRecord(record);
                                AppLog.info("Pin", "PIN cleared");
                            }
                            return ApiHandler.okResponse();
                        }
                        // Only allowed when no PIN exists. Setting a new PIN over an existing one
                        // goes through "change", which first demands the current PIN.
                        case "set": {
                            PinStore store = (PinStore) pinStore.source;
                            if (store.isSet()) {
                                return ApiHandler.badRequest("A PIN is already set");
                            }
                            String pin = HttpUtils.getFormValue(requestBody, "pin");
                            if (pin == null) {
                                return ApiHandler.badRequest("No PIN given");
                            }
                            String confirm = HttpUtils.getFormValue(requestBody, "confirm");
                            if (confirm == null) {
                                return ApiHandler.badRequest("No confirm given");
                            }
                            if (!pin.equals(confirm)) {
                                return ApiHandler.badRequest("Those PINs do not match");
                            }
                            // The format is checked here, and setPin's own result is checked as
                            // well. Both failures return the same 4-to-8-digit message.
                            if (!PinFormat.isValid(pin)) {
                                return ApiHandler.badRequest("PIN must be 4 to 8 digits");
                            }
                            if (store.setPin(pin) != PinCheck.OK) {
                                return ApiHandler.badRequest("PIN must be 4 to 8 digits");
                            }
                            // A fresh PIN is answered with a session response, while a change
                            // below returns a plain OK.
                            return ApiHandler.sessionResponse();
                        }
                        // The order is: check the current PIN, then require the new PIN and its
                        // confirmation to match, then store it. Unlike "clear", this action gives
                        // 400 when no PIN is set instead of succeeding.
                        case "change": {
                            PinStore store = (PinStore) pinStore.source;
                            String current = HttpUtils.getFormValue(requestBody, "current");
                            if (current == null) {
                                return ApiHandler.badRequest("No current PIN given");
                            }
                            switch (store.check(current).ordinal()) {
                                case 0:
                                    break;
                                case 1:
                                    return ApiHandler.lockedResponse(0L, "wrong");
                                case 2:
                                    return ApiHandler.lockedResponse(store.lockoutMs(), "locked");
                                case 3:
                                    return ApiHandler.badRequest("No PIN is set");
                                default:
                                    throw new InvalidStateException();
                            }
                            String pin = HttpUtils.getFormValue(requestBody, "pin");
                            if (pin == null) {
                                return ApiHandler.badRequest("No PIN given");
                            }
                            String confirm = HttpUtils.getFormValue(requestBody, "confirm");
                            if (confirm == null) {
                                return ApiHandler.badRequest("No confirm given");
                            }
                            if (!pin.equals(confirm)) {
                                return ApiHandler.badRequest("Those PINs do not match");
                            }
                            // There is no separate PinFormat check on this path, so the result of
                            // setPin is the only format gate for a changed PIN.
                            if (store.setPin(pin) != PinCheck.OK) {
                                return ApiHandler.badRequest("PIN must be 4 to 8 digits");
                            }
                            return ApiHandler.okResponse();
                        }
                        default:
                            return ApiHandler.badRequest("That action is not known");
                    }
                }
                return ResponseFactory.methodNotAllowed();
            }
            // Also reachable only from the car's screen, because "/api/security/unlock" starts
            // with "/api/security". Only POST is served.
            if (Objects.equals(path, "/api/security/unlock")) {
                if (!httpMethod.equals("POST")) {
                    return ResponseFactory.methodNotAllowed();
                }
                PinStore store = (PinStore) repository.pinStore.source;
                // With no PIN set there is nothing to unlock, so the request succeeds without
                // issuing a session.
                if (!store.isSet()) {
                    return ApiHandler.okResponse();
                }
                String pin = HttpUtils.getFormValue(requestBody, "pin");
                // A missing pin field is answered as "wrong", with the current lockout time, and
                // store.check is never called for it.
                if (pin == null) {
                    return ApiHandler.lockedResponse(store.lockoutMs(), "wrong");
                }
                // Only an accepted PIN yields a session response. A wrong PIN reports zero
                // lockout, while a locked-out store reports its remaining lockout.
                switch (store.check(pin).ordinal()) {
                    case 0:
                        return ApiHandler.sessionResponse();
                    case 1:
                        return ApiHandler.lockedResponse(0L, "wrong");
                    case 2:
                        return ApiHandler.lockedResponse(store.lockoutMs(), "locked");
                    case 3:
                        return ApiHandler.okResponse();
                    default:
                        throw new InvalidStateException();
                }
            }
            // The second argument is passed as false on this route.
            if (Objects.equals(path, "/api/status")) {
                return !httpMethod.equals("GET") ? ResponseFactory.methodNotAllowed() : repository.liveStreams.status(fromCarScreen, false);
            }
            if (Objects.equals(path, "/api/performance")) {
                if (!httpMethod.equals("GET")) {
                    return ResponseFactory.methodNotAllowed();
                }
                // Builds a score JSON from the current recording settings and chip, then adds the
                // chip, the surveillance flag and a status derived from the history value.
                SensorStatus vehicleState = repository.vehicleState;
                JSONObject payload;
                // All four suppliers are read while holding the vehicleState monitor, so no other
                // code that synchronizes on the same object can run between these reads.
                synchronized (vehicleState) {
                    String chip = (String) vehicleState.sink.get();
                    payload = ScoreCalculator.toJson(ScoreCalculator.scoreSettings((app.strike2.RecordingSettings) vehicleState.source.get(), chip))
                            .put("chip", chip)
                            .put("surveillance", ((Boolean) vehicleState.client.get()).booleanValue())
                            .put("now", vehicleState.statusAt(((Number) vehicleState.history.get()).longValue()));
                }
                return new HttpResponse(200, "application/json", payload.toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
            }
            // GET only. The report is built per client id.
            if (Objects.equals(path, "/api/analytics")) {
                return Objects.equals(httpMethod, "GET") ? repository.statusReporter.buildReport(analyticsClientId) : ResponseFactory.methodNotAllowed();
            }
            // A "dismiss" action only writes the stamp. Any other action, or none, tries to open
            // the car's autostart list first, and the stamp is written only if that open succeeds.
            // Both success paths return 204 with no body.
            if (Objects.equals(path, "/api/autostart")) {
                if (!Objects.equals(httpMethod, "POST")) {
                    return ResponseFactory.methodNotAllowed();
                }
                AutostartHub autostart = repository.liveStreams;
                LayerController layerController = autostart.layerController;
                if (Objects.equals(HttpUtils.getFormValue(requestBody, "action"), "dismiss")) {
                    layerController.writeStamp();
                    return new HttpResponse(204, "text/plain; charset=utf-8", null, null, null, 28);
                }
                if (!autostart.open(LaunchCommands.appStartCommands)) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", "Could not open the car's autostart list".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                layerController.writeStamp();
                return new HttpResponse(204, "text/plain; charset=utf-8", null, null, null, 28);
            }
            // POST from the car's screen only. Success returns 200 with no body, and a failed open
            // returns 503.
            if (Objects.equals(path, "/api/developer-options")) {
                if (!Objects.equals(httpMethod, "POST")) {
                    return ResponseFactory.methodNotAllowed();
                }
                AutostartHub autostart = repository.liveStreams;
                if (!fromCarScreen) {
                    return new HttpResponse(403, "text/plain; charset=utf-8", "Open developer options from the car".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                return autostart.open(LaunchCommands.developmentCommands) ? new HttpResponse(200, "text/plain; charset=utf-8", null, null, null, 28) : new HttpResponse(503, "text/plain; charset=utf-8", "Could not open the car's developer options".getBytes(StandardCharsets.UTF_8), null, null, 24);
            }
            // GET returns the current values for every option, plus audio and the storage budget,
            // and a list of volumes when a full set of measurements is available. POST validates
            // and saves one key, then applies its side effects.
            if (Objects.equals(path, "/api/recording/settings")) {
                if (Objects.equals(httpMethod, "GET")) {
                    RemoteHandler remote = repository.deviceInfo;
                    JSONObject out = new JSONObject();
                    JSONObject values = new JSONObject();
                    // Each option falls back to its own default when unset. Audio and the budget
                    // are added by hand below because they are not in the options map, with
                    // defaults of false and 500.
                    for (Map.Entry entry : (Set<Map.Entry>) RecordingSettings.options.entrySet()) {
                        String key = (String) entry.getKey();
                        OptionSet option = (OptionSet) entry.getValue();
                        values.put(key, SettingsStore.getString(key, option.defaultValue));
                    }
                    values.put("recording.audio", SettingsStore.getBoolean("recording.audio", false));
                    values.put("storage.budgetMb", SettingsStore.load().optInt("storage.budgetMb", 500));
                    out.put("values", values);
                    LruStore snapshot = ((StorageHelper) remote.second).status();
                    Map volumes = (Map) snapshot.store;
                    JSONArray volumeList;
                    // When the status snapshot's flag is set, no volume list is built and the list
                    // stays null.
                    if (!snapshot.flag) {
                        // Starts or reads one probe per known volume, keyed by volume name, using
                        // the snapshot's timestamp.
                        LinkedHashMap probes = new LinkedHashMap<>(MapUtils.mapCapacity(volumes.size()));
                        for (Map.Entry entry : (Set<Map.Entry>) volumes.entrySet()) {
                            probes.put(entry.getKey(), StorageProbe.measureVolume((CameraEntry) entry.getValue(), snapshot.timestamp));
                        }
                        // Volume details are left out while any probe is still running.
                        boolean pending = false;
                        for (Object probe : probes.values()) {
                            if (((PendingValue) probe).pending) {
                                pending = true;
                                break;
                            }
                        }
                        if (pending) {
                            volumeList = null;
                        } else {
                            String surveillanceVolume = LayerController.storageLocation();
                            int surveillanceBudget = SettingsStore.load().optInt("surveillance.budgetMb", 500);
                            volumeList = new JSONArray();
                            // The volume list follows the order of the "storage.location" option
                            // values. A name with no matching volume still gets an entry from
                            // storageJson, with a null volume and probe.
                            for (String name : (List<String>) ((OptionSet) MapUtils.getValue(RecordingSettings.options, "storage.location")).values) {
                                CameraEntry volume = (CameraEntry) volumes.get(name);
                                PendingValue probe = (PendingValue) probes.get(name);
                                JSONObject volumeJson = NetUtils.storageJson(name, volume, probe != null ? (SizePair) probe.value : null);
                                if (volume != null) {
                                    int totalMb = volume.totalMb;
                                    // Safe to look up because the probes map was built from the
                                    // same volume map, so a non-null volume always has a probe.
                                    int usedMb = ((SizePair) ((PendingValue) MapUtils.getValue(probes, name)).value).recordingsMb;
                                    volumeJson.put("usedMb", usedMb);
                                    int sharedMb = StrikeUtilsKt.sharedMb(surveillanceBudget, name, surveillanceVolume);
                                    volumeJson.put("sharedMb", sharedMb);
                                    // 256 MB is held back from free space plus the clips already
                                    // recorded. For example, free 1000, used 200 and total 8000
                                    // give min(944, 8000) = 944, which is at least 100, so the
                                    // volume is usable.
                                    volumeJson.put("usable", Math.min(volume.freeMb + usedMb - 256, totalMb) >= 100);
                                    totalMb -= 256;
                                    // The ceiling subtracts the 256 MB reserve and the
                                    // surveillance share, with a floor of 100. For example, total
                                    // 8000 and shared 2000 give 8000 − 256 − 2000 = 5744.
                                    volumeJson.put("ceilingMb", Math.max(totalMb - sharedMb, 100));
                                }
                                volumeList.put(volumeJson);
                            }
                        }
                    } else {
                        volumeList = null;
                    }
                    return new HttpResponse(200, "application/json", NetUtils.volumesJson(out, volumeList).toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                // The POST path handles exactly one key and value per request.
                if (!Objects.equals(httpMethod, "POST")) {
                    return ResponseFactory.methodNotAllowed();
                }
                RemoteHandler remote = repository.deviceInfo;
                StorageHelper system = (StorageHelper) remote.second;
                String key = HttpUtils.getFormValue(requestBody, "key");
                if (key == null) {
                    return new HttpResponse(400, "text/plain; charset=utf-8", "No setting named".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                String valueText = HttpUtils.getFormValue(requestBody, "value");
                if (valueText == null) {
                    return new HttpResponse(400, "text/plain; charset=utf-8", "No value given".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                // A key in the options map must use one of its listed values, "recording.audio"
                // takes only "true" or "false", and "storage.budgetMb" takes an integer of at
                // least 100. Any other key is rejected.
                OptionSet option = (OptionSet) RecordingSettings.options.get(key);
                boolean valid;
                if (option != null) {
                    valid = option.values.contains(valueText);
                } else if (key.equals("recording.audio")) {
                    valid = valueText.equals("true") || valueText.equals("false");
                } else if (!key.equals("storage.budgetMb")) {
                    valid = false;
                } else {
                    // Non-numeric text such as "abc" becomes null and is rejected. "99" parses but
                    // falls below 100, while "100" passes.
                    Integer budget;
                    try {
                        budget = Integer.parseInt(valueText);
                    } catch (NumberFormatException e) {
                        budget = null;
                    }
                    valid = budget != null && budget.intValue() >= 100;
                }
                if (!valid) {
                    return new HttpResponse(400, "text/plain; charset=utf-8", "That setting does not take that value".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                // The budget must also fit the selected volume. When that volume is not in the
                // status map, the check is skipped and the budget is accepted.
                if (key.equals("storage.budgetMb")) {
                    int budgetMb = Integer.parseInt(valueText);
                    String selected = StorageHelper.currentStorageId();
                    CameraEntry volume = (CameraEntry) ((Map) system.status().store).get(selected);
                    boolean fits;
                    if (volume == null) {
                        fits = true;
                    } else {
                        String surveillanceVolume = LayerController.storageLocation();
                        int sharedMb = StrikeUtilsKt.sharedMb(SettingsStore.load().optInt("surveillance.budgetMb", 500), selected, surveillanceVolume);
                        int currentBudget = SettingsStore.load().optInt("storage.budgetMb", 500);
                        // The limit is total − 256 − shared, floored at 100, but never below the
                        // current budget. For example, total 4000 and shared 500 give 3244, so
                        // 3500 is refused. Total 600 and shared 500 give a floor of 100, raised to
                        // a current budget of 500, so 400 fits.
                        fits = budgetMb <= Math.max(Math.max(volume.totalMb - 256 - sharedMb, 100), currentBudget);
                    }
                    if (!fits) {
                        return new HttpResponse(400, "text/plain; charset=utf-8", "That leaves too little room for surveillance on this volume".getBytes(StandardCharsets.UTF_8), null, null, 24);
                    }
                }
                // Each value is written with its own type: a boolean for audio, an int for the
                // budget and the raw string otherwise. A false result is answered as 503.
                boolean saved;
                if (key.equals("recording.audio")) {
                    saved = SettingsStore.write((ShellExecutor) remote.first, key, valueText.equals("true"), false);
                } else if (key.equals("storage.budgetMb")) {
                    saved = SettingsStore.write((ShellExecutor) remote.first, key, Integer.parseInt(valueText), false);
                } else {
                    saved = SettingsStore.write((ShellExecutor) remote.first, key, valueText, false);
                }
                if (!saved) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", "Strike has no shell access, so it cannot save that".getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                if (key.equals("storage.budgetMb")) {
                    CameraEntry volume = (CameraEntry) ((Map) system.status().store).get(StorageHelper.currentStorageId());
                    if (volume != null) {
                        int budgetMb = SettingsStore.load().optInt("storage.budgetMb", 500);
                        File directory = PathUtils.clipDirectory(volume);
                        FileClipStore clipStore = new FileClipStore(directory);
                        // The new budget in MB is multiplied by 1048576L to get bytes, and the
                        // long constant keeps it from overflowing, since 4096 MB is already 2^32
                        // bytes. Evicting the oldest clips here brings the store under the new
                        // budget right away.
                        int dropped = new EvictionPlanner(clipStore, budgetMb * 1048576L, 0, 12).evict(null, null);
                        if (dropped > 0) {
                            AppLog.info("Storage", "dropped " + dropped + " oldest clips to stay under " + budgetMb + " MB");
                        }
                    }
                    // Probes are stopped after a budget change, as they are after a location
                    // change below.
                    StorageProbe.stopAll();
                }
                // A location change refreshes the storage helper's view through the shell before
                // the probes are stopped.
                if (key.equals("storage.location")) {
                    system.refresh((ShellExecutor) remote.first);
                    StorageProbe.stopAll();
                }
                return new HttpResponse(200, "application/json", "{}".getBytes(StandardCharsets.UTF_8), null, null, 24);
            }
            // POST only. The endpoint releases the camera and restarts the car's screen, then
            // schedules a RebootStep.
            if (Objects.equals(path, "/api/camera/recover")) {
                if (Objects.equals(httpMethod, "POST")) {
                    MediaRequestHandler scheduler = repository.scheduler;
                    PreferenceAction settings = (PreferenceAction) scheduler.settings;
                    AtomicBoolean restarting = (AtomicBoolean) scheduler.entries;
                    ValuePair state = (ValuePair) ((StateSource) scheduler.method).get();
                    // A non-null refusal from the parked-state check ends the request with that
                    // message, before the restart flag is touched.
                    String refusal = NetworkUtils.checkParkedState((String) state.first, (Boolean) state.second, fromCarScreen);
                    HttpResponse response;
                    if (refusal != null) {
                        response = MediaRequestHandler.jsonResponse(refusal, false);
                    } else if (!restarting.compareAndSet(false, true)) {
                        response = MediaRequestHandler.jsonResponse("The car's screen is already restarting", false);
                    } else {
                        ((Mapper) scheduler.cache).apply2("recovering the video feed: letting go of the camera and restarting the car's screen");
                        // The stop command and the screen-restart command are joined into one
                        // shell line with "; ", and its exit code decides the outcome.
                        Integer exitCode = (Integer) settings.d(AppContext.stopCommand(9, Paths.cameraPackage) + "; " + NavIcon.restartCommand(false, true));
                        // A null or non-zero exit runs the restore command and clears the flag, so
                        // a later request can try again.
                        if (exitCode == null || exitCode.intValue() != 0) {
                            settings.d(NavIcon.restoreCommand());
                            restarting.set(false);
                            response = MediaRequestHandler.jsonResponse("Strike could not let go of the camera", false);
                        } else {
                            ((BooleanSetter) scheduler.lock).schedule(1500L, new RebootStep(scheduler, 0));
                            response = MediaRequestHandler.jsonResponse(null, true);
                        }
                    }
                    return response;
                }
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/camera/settings")) {
                if (Objects.equals(httpMethod, "GET")) {
                    // GET and POST both go to the command handler, along with the origin flag.
                    return repository.commands.readTurnSignalState(fromCarScreen);
                }
                if (Objects.equals(httpMethod, "POST")) {
                    return repository.commands.saveTurnSignal(requestBody, fromCarScreen);
                }
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/camera/turn-preview")) {
                if (Objects.equals(httpMethod, "POST")) {
                    return repository.commands.handleAction(requestBody, fromCarScreen);
                }
                return ResponseFactory.methodNotAllowed();
            }
            // Only the exact path lists clips, and every filter argument is passed as null.
            if (Objects.equals(path, "/api/recording/clips")) {
                if (Objects.equals(httpMethod, "GET")) {
                    return repository.deviceInfo.listClips(null, null, null);
                }
                return ResponseFactory.methodNotAllowed();
            }
            if (path.startsWith("/api/recording/clips/")) {
                if (Objects.equals(httpMethod, "DELETE")) {
                    RemoteHandler remote = repository.deviceInfo;
                    // 21 is the length of "/api/recording/clips/", so
                    // "/api/recording/clips/a/b.mp4" yields "a/b.mp4" as the clip to delete.
                    String relative = path.substring(21);
                    MediaRequestHandler snapshot = remote.snapshot();
                    DispatchTask task = new DispatchTask(remote, relative, 9);
                    // The deletion gets the relative path, the client id, and the method and
                    // settings from a fresh snapshot, plus a deferred call and a dispatch task
                    // built around them.
                    return StrikeUtilsKt.deleteClip(relative, analyticsClientId, (String) snapshot.method, (LruStore) snapshot.settings, new DeferredCall(21, snapshot), task);
                }
                return ResponseFactory.methodNotAllowed();
            }
            if (path.equals("/api/surveillance/settings")) {
                if (Objects.equals(httpMethod, "GET")) {
                    return repository.transport.describeSettings();
                }
                if (Objects.equals(httpMethod, "POST")) {
                    // The recorder daemons are refreshed after every save attempt, whatever
                    // response saveSetting returned.
                    HttpResponse response = repository.transport.saveSetting(requestBody);
                    repository.daemons.refresh();
                    return response;
                }
                return ResponseFactory.methodNotAllowed();
            }
            if (path.equals("/api/surveillance/events")) {
                if (Objects.equals(httpMethod, "GET")) {
                    return repository.transport.listEvents();
                }
                return ResponseFactory.methodNotAllowed();
            }
            if (path.startsWith("/api/surveillance/events/")) {
                if (Objects.equals(httpMethod, "DELETE")) {
                    SurveillanceServer transport = repository.transport;
                    // 25 is the length of "/api/surveillance/events/", so the rest of the path
                    // names the event, which is then deleted the same way as a recording clip.
                    String relative = path.substring(25);
                    ClipStreamer snapshot = transport.openEventStores();
                    DispatchTask task = new DispatchTask(transport, relative, 11);
                    return StrikeUtilsKt.deleteClip(relative, analyticsClientId, (String) snapshot.cameraId, (LruStore) snapshot.settings, new DeferredCall(22, snapshot), task);
                }
                return ResponseFactory.methodNotAllowed();
            }
            // GET only. The camera list comes from the daemons component.
            if (path.equals("/api/live/cameras")) {
                return !Objects.equals(httpMethod, "GET") ? ResponseFactory.methodNotAllowed() : repository.daemons.cameras();
            }
            if (Objects.equals(path, "/api/daemons")) {
                if (Objects.equals(httpMethod, "GET")) {
                    return repository.daemons.daemons(fromCarScreen);
                }
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/daemons/shell")) {
                if (Objects.equals(httpMethod, "POST")) {
                    RecorderSession daemons = repository.daemons;
                    JSONObject out = new JSONObject();
                    // The authorisation flag is read before the refresh, so the response reports
                    // the state as it was when this request arrived.
                    out.put("authorised", daemons.source.isAuthorised());
                    daemons.refresh();
                    return new HttpResponse(200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
                }
                return ResponseFactory.methodNotAllowed();
            }
            // POST only. The whole body is handed to the recorder setter.
            if (Objects.equals(path, "/api/daemons/recorder")) {
                return Objects.equals(httpMethod, "POST") ? repository.daemons.setRecorder(requestBody) : ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/daemons/surveillance")) {
                if (!Objects.equals(httpMethod, "POST")) {
                    return ResponseFactory.methodNotAllowed();
                }
                // As with the surveillance settings, the daemons are refreshed after setEnabled
                // regardless of its response.
                HttpResponse response = repository.transport.setEnabled(requestBody);
                repository.daemons.refresh();
                return response;
            }
            // GET only, served by the daemons component. The export and save endpoints below
            // follow the same one-method pattern.
            if (Objects.equals(path, "/api/logs")) {
                return Objects.equals(httpMethod, "GET") ? repository.daemons.logs() : ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/logs/export")) {
                if (Objects.equals(httpMethod, "GET")) return repository.daemons.exportLogs();
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/logs/save")) {
                if (Objects.equals(httpMethod, "POST")) return repository.daemons.saveLogs();
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/report")) {
                if (Objects.equals(httpMethod, "GET")) return repository.reportHub.status(fromCarScreen);
                // The same body is parsed twice, once into summary lines and once into cleaned
                // JSON, and both go to the report hub with the origin flag.
                if (Objects.equals(httpMethod, "POST")) return repository.reportHub.start(SubmissionParser.summaryLines(requestBody), fromCarScreen, SubmissionParser.toCleanJson(requestBody));
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/report/cancel")) {
                if (Objects.equals(httpMethod, "POST")) return repository.reportHub.cancel(fromCarScreen);
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/report/file")) {
                if (Objects.equals(httpMethod, "GET")) return repository.reportHub.download();
                return ResponseFactory.methodNotAllowed();
            }
            if (Objects.equals(path, "/api/report/save")) {
                if (Objects.equals(httpMethod, "POST")) return repository.reportHub.saveResult();
                return ResponseFactory.methodNotAllowed();
            }
            // The send status and the start action go to the held-state component, not to the
            // report hub.
            if (Objects.equals(path, "/api/report/send")) {
                if (Objects.equals(httpMethod, "GET")) return repository.heldState.status();
                if (Objects.equals(httpMethod, "POST")) return repository.heldState.start();
                return ResponseFactory.methodNotAllowed();
            }
            // Only the exact "/api/byd" path is a GET, and sub-paths are POST actions handled
            // below.
            if (Objects.equals(path, "/api/byd")) {
                if (Objects.equals(httpMethod, "GET")) return repository.daemons.byd();
                return ResponseFactory.methodNotAllowed();
            }
            if (path.startsWith("/api/byd/")) {
                if (Objects.equals(httpMethod, "POST")) {
                    RecorderSession daemons = repository.daemons;
                    // 9 is the length of "/api/byd/", so "/api/byd/foo" passes "foo" with the body
                    // to bydAction.
                    String newValue = path.substring(9);
                    return daemons.bydAction(newValue, requestBody);
                }
                return ResponseFactory.methodNotAllowed();
            }
            // Reached only when no branch above matched the path, whatever the method.
            return ResponseFactory.notFound();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts the throw
        // without a declaration. The method always throws and never returns, and the caller's
        // "throw" exists only to satisfy flow analysis.
        throw (T) thrown;
    }
}
