/*
 * Runs one of many small callbacks, chosen by an integer kind fixed at construction, with the two
 * captured objects supplying whatever context that kind needs. A caller builds an instance with
 * the two objects and a kind, then passes it around as a Mapper. Each later apply2 call casts the
 * captured objects and the argument to the types its branch expects, then returns either Unit or a
 * computed value. The branches touch preferences, job completion, camera preview, Wi-Fi locks and
 * polling, onboarding settings, signaling, clip writing, diagnostic report sections and event
 * metadata. Checked exceptions raised inside a branch are rethrown unchecked through sneakyThrow.
 */
package app.dispatch;

import android.app.job.JobParameters;
import app.net.ApiHandler;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiManager;

import com.brarobex.BootRecovery;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import app.call.Supplier;
import app.bridge.HttpUtils;
import app.bridge.HubState;
import app.bridge.RemoteHub;
import app.bridge.SessionHolder;
import app.bridge.StartupTask;
import app.bridge.TransferHandler;
import app.call.BooleanSetter;
import app.call.Mapper;
import app.camera.FrameBus;
import app.camera.MediaRequestHandler;
import app.camera.PanoramicCamera;
import app.collect.Lists;
import app.device.AppLog;
import app.device.SettingsStore;
import app.device2.IntentLookup;
import app.device2.ParkedPowerSettings;
import app.device2.Paths;
import app.device2.Poller;
import app.device2.Setting;
import app.device2.ShellExecutor;
import app.device2.WakeVote;
import app.device2.WifiLogParser;
import app.device2.WifiNetworkInfo;
import app.diagnostics.DebugLog;
import app.events.EventStore;
import app.functions.BooleanRef;
import app.functions.Intrinsics;
import app.functions.LongRef;
import app.lang.Pair;
import kotlin.Unit;
import app.report.DeviceDumpTask;
import app.report.DiagnosticSection;
import app.report.ReopenLogs;
import app.report.ReportSection;
import app.report.ReportSectionTask;
import app.report.StrikeReportService;
import app.report.TimeSpan;
import app.storage.Sample;
import app.storage.ClipRecorder2;
import app.strike.EmptyLists;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.StrikeUtilsKt;
import app.strike2.ControlFrame;
import app.strike2.IdSanitizer;
import app.strike2.KeepAliveSignaling;
import app.strike2.PhoneSession;
import app.strike2.ProcessUtils;
import app.strike2.SignalingChannel;
import app.strike2.TunnelMonitor;
import kotlin.text.Charsets;
import app.text.StringUtils;
import app.ui.BinaryReply;
import app.ui.GuideSession;
import app.ui.OnboardingPage;
import app.ui.RuntimeLimits;
import app.ui.SettingsDefaults;
import app.ui.ToggleOption;
import app.ui.TurnController;
import app.util.Strings;
import app.vehicle.DaemonCallback;
import app.vehicle.DiagnosticTask;
import app.vehicle.LayerController;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

// Runs one of several small callbacks, chosen by kind, on the two captured values.
public final class LambdaAdapter implements Mapper {
    /**
     * Selects the branch in apply2. Any value other than 0 through 20 falls to the default branch,
     * which treats first as an EventStore and second as a HashSet.
     */
    public final int kind;
    /**
     * Its type depends on kind. If the object does not match what that branch casts it to, apply2
     * throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    /**
     * The kind comes last in the argument list, unlike the field order.
     */
    public LambdaAdapter(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Reads kind on every call, so one instance always runs the same branch. Branches that compute
     * something return it through result, and the others return Unit.
     */
    @Override
    public final Object apply2(Object arg) {
        Object result;
        switch (this.kind) {
            case 0: {
                Integer size = (Integer) arg;
                // Unboxing here throws NullPointerException on a null argument.
                int sizeValue = size;
                ApiHandler apiHandler = (ApiHandler) this.first;
                // Only sizes listed in RuntimeLimits.sizes are saved. Any other value leaves the
                // preference unchanged.
                if (RuntimeLimits.sizes.contains(size)) {
                    ((SharedPreferences) apiHandler.source).edit().putInt("size", sizeValue).apply();
                }
                // Posted whether or not the size was saved, so the view task runs on every call.
                ShellWebView.mainHandler.post((WebViewTask) this.second);
                return Unit.INSTANCE;
            }
            case 1: {
                Boolean boolIsPinSet = (Boolean) arg;
                boolean pinSet = boolIsPinSet;
                ApiHandler apiHandler2 = (ApiHandler) this.first;
                Context context = (Context) this.second;
                // The flag is saved before any files are removed.
                apiHandler2.savePinSet(boolIsPinSet);
                // Only a newly set PIN clears the cached status, image and id files under the
                // no-backup "home" directory. The delete results are ignored, so files that are
                // already missing cause no error.
                if (pinSet) {
                    for (String fileName : (List<String>) ListBuilder.listOf(new String[]{"status.json", "latest.img", "latest.id"})) {
                        new File(new File(context.getApplicationContext().getNoBackupFilesDir(), "home"), fileName).delete();
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                boolean retry = (Boolean) arg;
                BootRecovery bootRecovery = (BootRecovery) this.first;
                // Cleared before jobFinished is called, so the flag already reads false once
                // completion is reported.
                bootRecovery.jobRunning = false;
                DebugLog.INSTANCE.log("job finished retry=" + retry);
                // Hands the retry flag back together with the same job parameters the job was
                // started with.
                bootRecovery.jobFinished((JobParameters) this.second, retry);
                return Unit.INSTANCE;
            }
            case 3: {
                // Forwards the boolean to the wrapped mapper first. It then queues a StartupTask
                // of kind 0 on the session holder's executor, so startup runs later on that
                // executor rather than inline.
                Boolean bool = (Boolean) arg;
                ((Mapper) this.first).apply2(bool);
                ((SessionHolder) this.second).executor.execute(new StartupTask((SessionHolder) this.second, 0));
                return Unit.INSTANCE;
            }
            case 4: {
                PanoramicCamera panoramicCamera = (PanoramicCamera) this.first;
                FrameBus frameBus = (FrameBus) this.second;
                SurfaceTexture texture = (SurfaceTexture) arg;
                // Builds the frame callback, bound to the bus's postCapture method, that is
                // installed on the camera below.
                DaemonCallback daemonCallback = new DaemonCallback(1, frameBus, FrameBus.class, "postCapture", "postCapture(Lkotlin/jvm/functions/Function0;)Z", 0, 0, 5);
                // Stays false on every path that does not attach: the camera is stopping, there is
                // no camera, a texture is already set, or a reflective call fails.
                boolean attached = false;
                // The lock covers stopping, cameraObject and previewTexture together. This keeps
                // the check and the assignment from interleaving with other holders of the lock.
                synchronized (panoramicCamera.lock) {
                    if (!panoramicCamera.stopping) {
                        Object camera = panoramicCamera.cameraObject;
                        // Refuses a second texture while one is already recorded, so a repeated
                        // call returns false.
                        if (camera != null && panoramicCamera.previewTexture == null) {
                            panoramicCamera.previewTexture = texture;
                            try {
                                // Only an explicit FALSE takes this branch. A null result from
                                // isPreviewRunning goes to the else branch, as a running preview
                                // does.
                                if (Intrinsics.areEqual(PanoramicCamera.isPreviewRunning(camera), Boolean.FALSE)) {
                                    panoramicCamera.previewStarted = false;
                                    // With the preview stopped, marks it as not started and
                                    // installs the callback with both flags true.
                                    panoramicCamera.installPreviewCallback(camera, daemonCallback, true, true);
                                } else {
                                    // With the preview running, attaches the texture directly and
                                    // installs the callback with both flags false.
                                    panoramicCamera.attachTexture(camera);
                                    panoramicCamera.installPreviewCallback(camera, daemonCallback, false, false);
                                }
                                attached = true;
                            } catch (ReflectiveOperationException e) {
                                panoramicCamera.fail("The panoramic camera texture could not reattach");
                            } catch (RuntimeException e) {
                                panoramicCamera.fail("The panoramic camera texture could not reattach");
                            }
                        }
                    }
                }
                result = Boolean.valueOf(attached);
                return result;
            }
            case 5: {
                boolean enable = (Boolean) arg;
                // A null lock skips both acquire and release, but the warning flag is still reset
                // below.
                WifiManager.WifiLock wifiLock = (WifiManager.WifiLock) this.first;
                BooleanRef booleanRef = (BooleanRef) this.second;
                try {
                    // The isHeld checks make repeated calls with the same value do nothing after
                    // the first one.
                    if (enable && wifiLock != null && !wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }
                    if (!enable && wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                    // A successful pass resets the flag, so the next SecurityException logs again.
                    booleanRef.element = false;
                } catch (SecurityException e) {
                    // The shared flag limits the warning to one per run of consecutive failures.
                    // For example, fail, fail, succeed, fail logs two warnings.
                    if (!booleanRef.element) {
                        AppLog.warn("Wi-Fi", "Parked Wi-Fi lock is unavailable", null);
                    }
                    booleanRef.element = true;
                }
                return Unit.INSTANCE;
            }
            case 6: {
                long[] timestamps;
                try {
                    // An IOException from reading the stamps is rethrown unchecked.
                    timestamps = ((LayerController) this.first).readStamps((RandomAccessFile) arg);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                // The WakeVote's ordinal picks which stamp to return. A null array from readStamps
                // gives a null result.
                result = timestamps != null ? Long.valueOf(timestamps[((WakeVote) this.second).ordinal()]) : null;
                return result;
            }
            case 7: {
                ParkedPowerSettings parkedPowerSettings = (ParkedPowerSettings) arg;
                boolean flag = parkedPowerSettings.enabled;
                String primary = parkedPowerSettings.mode;
                String secondary = parkedPowerSettings.arm;
                IntentLookup intentLookup = (IntentLookup) this.first;
                // The first lookup is preferred. The second runs only when the first finds
                // nothing, and null is returned if both miss.
                result = intentLookup.find(primary, secondary, flag);
                if (result == null) {
                    result = ((IntentLookup) this.second).find(primary, secondary, flag);
                }
                return result;
            }
            case 8: {
                boolean requested = (Boolean) arg;
                Poller poller = (Poller) this.first;
                Supplier flagSupplier = (Supplier) this.second;
                // Keeping Wi-Fi needs the setting on and either the argument or the supplier true.
                // The supplier is only called when the setting is on and the argument is false.
                boolean keepWifi = SettingsStore.getBoolean("surveillance.keepWifi", false) && (requested || ((Boolean) flagSupplier.get()).booleanValue());
                BooleanSetter booleanSetter = poller.backoff;
                Mapper mapper = poller.onTick;
                if (keepWifi) {
                    // onStop supplies the current time, and lastTick throttles the work to once
                    // per 10000 units. For example, now 50000 sets lastTick to 60000, and calls
                    // before 60000 skip the whole block.
                    long now = ((Number) poller.onStop.get()).longValue();
                    if (now >= poller.lastTick) {
                        poller.lastTick = now + 10000L;
                        Integer parkState = (Integer) poller.onStart.get();
                        // Only park state 11 or 14 takes the parked branch. Null or any other
                        // value tells onTick false.
                        if ((parkState == null || parkState.intValue() != 11) && (parkState == null || parkState.intValue() != 14)) {
                            mapper.apply2(Boolean.FALSE);
                        } else {
                            mapper.apply2(Boolean.TRUE);
                            Integer wifiState = (Integer) poller.wifiState.get();
                            // State 3 takes the restore path and state 1 tries enabling. Any other
                            // state changes nothing.
                            if (wifiState == null || wifiState.intValue() != 3) {
                                if (wifiState != null && wifiState.intValue() == 1) {
                                    // A successful enable sets running, so a later state-3 tick
                                    // reports the restore. A failure is reported once, until
                                    // paused is cleared again.
                                    if (((Boolean) poller.enableWifi.get()).booleanValue()) {
                                        poller.paused = false;
                                        poller.running = true;
                                    } else if (!poller.paused) {
                                        poller.paused = true;
                                        booleanSetter.apply(Boolean.FALSE, "Could not enable parked Wi-Fi");
                                    }
                                }
                            } else {
                                // "Parked Wi-Fi restored" is reported only after an earlier enable
                                // attempt set running.
                                if (poller.running) {
                                    booleanSetter.apply(Boolean.TRUE, "Parked Wi-Fi restored");
                                }
                                poller.running = false;
                                poller.paused = false;
                            }
                        }
                    }
                } else {
                    // With keeping turned off, all polling state is reset. A lastTick of 0 lets
                    // the first tick after re-enabling run at once.
                    mapper.apply2(Boolean.FALSE);
                    poller.lastTick = 0L;
                    poller.paused = false;
                    poller.running = false;
                }
                return Unit.INSTANCE;
            }
            case 9: {
                GuideSession guideSession = (GuideSession) this.first;
                String section = (String) this.second;
                TurnController turnController = (TurnController) arg;
                HashSet hashSet = guideSession.pending;
                HashMap map = guideSession.answers;
                // The section leaves pending whatever the reply, including failures.
                hashSet.remove(section);
                BinaryReply binaryReply = turnController instanceof BinaryReply ? (BinaryReply) turnController : null;
                JSONObject values = null;
                // Only a BinaryReply with status 200 is parsed. Any other controller or status
                // leaves values null, so nothing is fetched or applied.
                BinaryReply okReply = binaryReply != null && binaryReply.status == 200 ? binaryReply : null;
                if (okReply != null) {
                    byte[] body = okReply.body;
                    try {
                        // Malformed JSON, or a body with no "values" object, leaves values null.
                        values = new JSONObject(new String(body, Charsets.UTF_8)).optJSONObject("values");
                    } catch (JSONException ignored) {
                    }
                }
                if (values != null) {
                    // Marked as fetched only when a values object was found.
                    guideSession.fetched.add(section);
                    for (ToggleOption toggleOption : (List<ToggleOption>) SettingsDefaults.allSettings) {
                        String optionSection = toggleOption.endpoint;
                        String key = toggleOption.key;
                        // Only options belonging to this section are copied, and keys the user
                        // skipped keep their existing answers.
                        if (Intrinsics.areEqual(optionSection, section) && !guideSession.skipped.contains(key)) {
                            Object value = values.opt(key);
                            if (value != null) {
                                // Values are stored as their string form. Keys absent from the
                                // reply leave the map untouched.
                                map.put(key, value.toString());
                            }
                        }
                    }
                    OnboardingPage onboardingPage = guideSession.panel;
                    if (onboardingPage != null) {
                        // The map is updated even when no page is showing. The page only receives
                        // it when one exists.
                        onboardingPage.applyValues(map);
                    }
                }
                return Unit.INSTANCE;
            }
            case 10: {
                KeepAliveSignaling keepAliveSignaling = (KeepAliveSignaling) this.first;
                // Marks the signaling as closed before cancelling the keep-alive. cancel(false)
                // lets a keep-alive run that has already started finish, rather than interrupting
                // it.
                keepAliveSignaling.closed.set(true);
                keepAliveSignaling.keepAliveTask.cancel(false);
                ((Mapper) this.second).apply2((String) arg);
                return Unit.INSTANCE;
            }
            case 11: {
                TunnelMonitor tunnelMonitor = (TunnelMonitor) this.first;
                SignalingChannel signalingChannel = (SignalingChannel) this.second;
                String hint = (String) arg;
                synchronized (tunnelMonitor.lock) {
                    // Reports only when this channel is still the current one and the hint has
                    // changed. For example, hints "a", "a", "b" produce two reports, and any hint
                    // from a replaced channel is dropped.
                    if (tunnelMonitor.channel == signalingChannel && !Intrinsics.areEqual(tunnelMonitor.lastHint, hint)) {
                        tunnelMonitor.lastHint = hint;
                        tunnelMonitor.reporter.report("broken", hint);
                    }
                }
                return Unit.INSTANCE;
            }
            case 12: {
                PhoneSession phoneSession = (PhoneSession) this.first;
                DataChannel dataChannel = (DataChannel) this.second;
                ControlFrame controlFrame = (ControlFrame) arg;
                TransferHandler transferHandler = phoneSession.stats;
                // checkSpec is applied to a payload and a binary flag, and its boolean result
                // becomes the return value.
                CheckSpec checkSpec = new CheckSpec(4, dataChannel);
                String transferId = controlFrame.transferId;
                boolean handled;
                // Frames without a transfer id skip the transfer store.
                if (transferId == null) {
                    handled = (Boolean) checkSpec.apply(controlFrame.bytes, controlFrame.binary);
                } else {
                    // found starts false and is handed to the task. If it is still false after
                    // runTransfer, a not-found reply is built instead.
                    BooleanRef found = new BooleanRef(0);
                    DiagnosticTask task = new DiagnosticTask(found, checkSpec, controlFrame, 5);
                    handled = transferHandler.store.runTransfer(transferId, task);
                    if (!found.element) {
                        try {
                            // With a null request id the reply is
                            // {"v":1,"id":null,"ok":false,"error":"not-found"}. The id is kept as
                            // JSON null rather than dropped.
                            JSONObject reply = new JSONObject().put("v", 1);
                            Object requestId = controlFrame.requestId;
                            String text = reply.put("id", requestId == null ? JSONObject.NULL : requestId).put("ok", false)
                                    .put("error", "not-found").toString();
                            byte[] bytes = text.getBytes(Charsets.UTF_8);
                            // The reply goes out as text (binary false), and its result replaces
                            // the value runTransfer returned.
                            handled = (Boolean) checkSpec.apply(bytes, Boolean.FALSE);
                        } catch (JSONException e) {
                            throw sneakyThrow(e);
                        }
                    }
                }
                result = Boolean.valueOf(handled);
                return result;
            }
            case 13: {
                ClipRecorder2 clipRecorder2 = (ClipRecorder2) this.first;
                LongRef longRef = (LongRef) this.second;
                Sample older = (Sample) arg;
                // Writes only when an audio track exists and the sample is not older than the
                // cutoff held in longRef.
                if (clipRecorder2.audioTrack >= 0 && older.timeUs >= longRef.element) {
                    int track = clipRecorder2.audioTrack;
                    if (track >= 0) {
                        clipRecorder2.writeSample(track, older);
                    }
                }
                return Unit.INSTANCE;
            }
            case 14: {
                HubState hubState = (HubState) this.first;
                ShellExecutor shellExecutor = (ShellExecutor) this.second;
                boolean saved;
                synchronized (HttpUtils.LOCK) {
                    // The write is skipped while the hub is closing. It runs under HttpUtils.LOCK,
                    // and the result is false if the hub is closing or the write fails.
                    saved = (hubState.closing || !SettingsStore.write(shellExecutor, "online.mode", (String) arg, false)) ? false : true;
                }
                result = Boolean.valueOf(saved);
                return result;
            }
            case 15: {
                TunnelMonitor tunnelMonitor2 = (TunnelMonitor) this.first;
                RemoteHub remoteHub = (RemoteHub) this.second;
                Mapper read = (Mapper) arg;
                JSONObject status;
                try {
                    // A JSONException from building the status is rethrown unchecked.
                    status = tunnelMonitor2.statusJson();
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                JSONObject transportStatus = remoteHub.snapshotSource.get();
                String dir = Paths.stateDir;
                // The command is killed after 3 seconds and its errors are discarded. The trailing
                // "; true" makes the shell exit cleanly even if the file is missing, and the read
                // may still yield null.
                String alertsFlag = (String) read.apply2("timeout -s KILL 3 cat '" + dir
                        + "/notification-events.enabled' 2>/dev/null; true");
                boolean alertsSent = tunnelMonitor2.alertsSent();
                List exitLines;
                synchronized (tunnelMonitor2.lock) {
                    // Only the list reference is taken under the lock. The list itself is read
                    // afterwards, outside the lock.
                    exitLines = tunnelMonitor2.exitLines;
                }
                ArrayList<Pair> arrayList = new ArrayList<>();
                // Rows are added in display order. optBoolean turns a missing flag into false, so
                // it shows as "no".
                arrayList.add(new Pair("Remote access on", status.optBoolean("enabled") ? "yes" : "no"));
                arrayList.add(new Pair("Runs", IdSanitizer.readValidId("mode", status)));
                arrayList.add(new Pair("Method", IdSanitizer.readValidId("method", status)));
                arrayList.add(new Pair("Set up", status.optBoolean("configured") ? "yes" : "no"));
                arrayList.add(new Pair("State", IdSanitizer.readValidId("state", status)));
                arrayList.add(new Pair("Access ready", status.optBoolean("accessReady") ? "yes" : "no"));
                arrayList.add(new Pair("Tunnel running", status.optBoolean("running") ? "yes" : "no"));
                Strings.addRow("Status key", IdSanitizer.readValidId("statusKey", status), arrayList);
                // The tunnel-output row is added only for the two methods listed here.
                if (StrikeUtilsKt.setOf(new String[]{"zrok", "cloudflare"}).contains(status.optString("method"))) {
                    // isNull is true both for a JSON null and for a missing key, and either one
                    // gives an empty name.
                    String tunnelName = status.isNull("name") ? "" : status.optString("name");
                    String lastOutput;
                    // Null means no exit has been recorded. An empty list means the tunnel exited
                    // without printing anything.
                    if (exitLines == null) {
                        lastOutput = "it has not exited since Strike started";
                    } else if (exitLines.isEmpty()) {
                        lastOutput = "nothing";
                    } else {
                        ArrayList<String> scrubbedLines = new ArrayList<>();
                        for (String line : (List<String>) exitLines) {
                            // The tunnel name is passed as a name to hide. Lines for which
                            // sanitizeLine returns null are left out.
                            List hiddenNames = Lists.listOf(tunnelName);
                            String scrubbed = ProcessUtils.sanitizeLine(line, EmptyLists.INSTANCE, hiddenNames);
                            if (scrubbed != null) {
                                scrubbedLines.add(scrubbed);
                            }
                        }
                        lastOutput = Joiner.joinToString(scrubbedLines, "\n", null, null, null, 62);
                    }
                    Strings.addRow("Tunnel's output before its last exit", lastOutput, arrayList);
                }
                Strings.addRow("Current transport", IdSanitizer.readValidId("transport", transportStatus), arrayList);
                String flag = null;
                if (alertsFlag != null) {
                    Locale locale = Locale.US;
                    // Trimmed and lowercased with the US locale, so " TRUE\n" becomes "true" and
                    // is shown as "on".
                    flag = Strings.lowercase(locale, "US", StringUtils.trim(alertsFlag).toString(), locale, "toLowerCase(...)");
                }
                String phoneAlerts;
                // A null read shows "could not be read". An empty or unrecognised file content
                // falls to the default case and shows "not set".
                if (flag == null) {
                    phoneAlerts = "could not be read";
                } else {
                    switch (flag) {
                        case "1":
                        case "on":
                        case "true":
                            phoneAlerts = "on";
                            break;
                        case "0":
                        case "off":
                        case "false":
                            phoneAlerts = "off";
                            break;
                        default:
                            phoneAlerts = "not set";
                            break;
                    }
                }
                Strings.addRow("Phone alerts", phoneAlerts, arrayList);
                Strings.addRow("Alerts sent through Strike Services", alertsSent ? "yes" : "no", arrayList);
                return arrayList;
            }
            case 16:
                // Describes the session for the given time span from the captured list and time
                // zone, then joins the lines with newlines.
                return Strings.joinLines(ReopenLogs.describeSession((TimeSpan) arg, (List) this.first, (TimeZone) this.second, Integer.MAX_VALUE, 16), "\n");
            case 17: {
                ReportSection reportSection = (ReportSection) arg;
                StrikeReportService strikeReportService = (StrikeReportService) this.first;
                CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.second;
                Unit unit = Unit.INSTANCE;
                // Runs three Wi-Fi subsections through runGuarded in a fixed order, each with its
                // own title and Unit as the default. Only the last one's result is returned.
                reportSection.runGuarded("Wi-Fi", unit, new DiagnosticSection(reportSection, strikeReportService, 0));
                reportSection.runGuarded("Wi-Fi switch", unit, new ReportSectionTask(reportSection, 0));
                result = reportSection.runGuarded("Wi-Fi trace", unit, new DeviceDumpTask(reportSection, copyOnWriteArrayList, 0));
                return result;
            }
            case 18: {
                ReportSection reportSection2 = (ReportSection) arg;
                CopyOnWriteArrayList copyOnWriteArrayList2 = (CopyOnWriteArrayList) this.first;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.second;
                ArrayList arrayList2 = new ArrayList();
                // Iterates over a snapshot of the copy-on-write list, so entries added during the
                // loop are not seen. Pairs whose second element is null are skipped.
                for (Pair pair : (CopyOnWriteArrayList<Pair>) copyOnWriteArrayList2) {
                    String screen = (String) pair.second;
                    if (screen != null) {
                        arrayList2.add(screen);
                    }
                }
                String screens = Joiner.joinToString(arrayList2, "\n", null, null, null, 62);
                // An empty join becomes null, so the screens task receives null rather than an
                // empty string.
                if (screens.length() == 0) {
                    screens = null;
                }
                Unit unit2 = Unit.INSTANCE;
                reportSection2.runGuarded("Screens", unit2, new DiagnosticTask(reportSection2, screens, linkedHashMap, 15));
                return unit2;
            }
            case 19: {
                ReportSection reportSection3 = (ReportSection) arg;
                StrikeReportService strikeReportService2 = (StrikeReportService) this.first;
                LinkedHashMap linkedHashMap2 = (LinkedHashMap) this.second;
                Unit unit3 = Unit.INSTANCE;
                // When the supplier reports false, a single explanatory field is added and none of
                // the three subsections runs.
                if (!((Boolean) strikeReportService2.fileNamer.get()).booleanValue()) {
                    reportSection3.addField("Car service", "not used on this car");
                } else {
                    reportSection3.runGuarded("Car adapter", unit3, new DiagnosticSection(strikeReportService2, reportSection3, 11));
                    reportSection3.runGuarded("Car service", unit3, new DiagnosticTask(reportSection3, strikeReportService2, linkedHashMap2, 18));
                    reportSection3.runGuarded("Direct reads", unit3, new DiagnosticSection(strikeReportService2, reportSection3, 12));
                }
                return unit3;
            }
            case 20: {
                MediaRequestHandler mediaRequestHandler = (MediaRequestHandler) this.first;
                String joinedSsid = (String) this.second;
                Setting setting = (Setting) arg;
                String ssid = setting.ssid;
                // The handler's lock field holds the list of scan results, and they are filtered
                // by exact SSID match.
                ArrayList scans = (ArrayList) mediaRequestHandler.lock;
                ArrayList matching = new ArrayList<>();
                int size = scans.size();
                for (int index = 0; index < size; index++) {
                    Object scan = scans.get(index);
                    if (Intrinsics.areEqual(((WifiNetworkInfo) scan).ssid, ssid)) {
                        matching.add(scan);
                    }
                }
                // Strongest scan result for this network; the first one wins on equal level.
                WifiNetworkInfo strongest = null;
                Iterator iterator = matching.iterator();
                if (iterator.hasNext()) {
                    strongest = (WifiNetworkInfo) iterator.next();
                    int bestLevel = strongest.level;
                    while (iterator.hasNext()) {
                        WifiNetworkInfo candidate = (WifiNetworkInfo) iterator.next();
                        if (bestLevel < candidate.level) {
                            strongest = candidate;
                            bestLevel = candidate.level;
                        }
                    }
                }
                // Builds the masked SSID, then " joined" when it matches the joined network (even
                // if it is in range), otherwise the strongest level as " in range, … dBm" or " not
                // in the last scan". ", hidden name" is appended when the setting is flagged
                // hidden.
                return Strings.concat(WifiLogParser.anonymizeSsid(ssid),
                        ssid.equals(joinedSsid) ? " joined"
                        : strongest != null ? Strings.surround(strongest.level, " in range, ", " dBm") : " not in the last scan",
                        setting.hiddenSsid ? ", hidden name" : "");
            }
            default:
                // Loads metadata for the key passed as the argument, together with the captured
                // set.
                return ((EventStore) this.first).loadMetadata((String) arg, (HashSet) this.second);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged.
        // The declared RuntimeException return lets callers write throw sneakyThrow(e), which ends
        // the branch for the compiler, even though the method never returns.
        throw (T) thrown;
    }
}
