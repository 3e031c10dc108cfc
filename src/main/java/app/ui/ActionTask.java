/*
 * Runs one of several small actions, picked by the `kind` number fixed at construction, against
 * the receiver object held by the superclass. `get()` casts that receiver to the type the kind
 * expects, so each kind must be paired with a matching receiver or the cast fails. The actions
 * include posting UI work to handlers, reading boolean flags, asking the daemon to begin storage
 * recovery, remounting public volumes, listing storage volumes and fetching `RemoteHub` HTTP
 * responses. Kinds with no result return `Unit.INSTANCE`, and any kind outside 0 to 28 runs the
 * recorder restart in the default branch.
 */
package app.ui;

import app.device2.Paths;
import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.bridge.RemoteHub;
import app.bridge.ServiceCall;
import app.call.Supplier;
import app.device.AppLog;
import app.device.SettingsStore;
import app.device2.DaemonClient;
import app.device2.RecorderController;
import app.device2.RecorderState;
import app.device2.RestartTask;
import app.device2.ShellExecutor;
import app.events.SurveillanceSettings;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;
import app.lang.Pair;
import kotlin.Unit;
import app.report.RecorderSession;
import app.sequences.LineSource;
import app.storage.CameraEntry;
import app.storage.DeviceMonitor;
import app.storage.DriverUserStorage;
import app.storage.Label;
import app.storage.LabeledPath;
import app.storage.LockRegistry;
import app.storage.MediaStoreClient;
import app.storage.MountTable;
import app.storage.StorageCardsKt;
import app.storage.StorageRegistry;
import app.storage.VideoEncoder;
import app.storage.VolumeListingSupplier;
import app.storage.VolumeListings;
import app.storage.VolumeLister;
import app.storage.VolumeReflection;
import app.storage.VolumeResolver;
import app.storage.VolumeTracker;
import app.strike.AppLocale;
import kotlin.collections.CollectionsKt;
import app.strike.EmptyLists;
import app.strike.ListBuilder;
import app.strike.Logger;
import app.strike.SetUtils;
import app.strike.StrikeUtilsKt;
import app.strike2.AccessGate;
import app.strike2.CarClient;
import app.strike2.CommandRunner;
import app.strike2.StatusProvider;
import app.strike2.StrikeServiceClient;
import kotlin.text.Charsets;
import app.text.StringUtils;
import app.text.Strings;
import app.util.StringHelpers;
import app.vehicle.AccessHolder;
import app.vehicle.LayerController;
import app.vehicle.RemoteHandler;
import app.vehicle.VehicleService;
import net.Lines;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A method reference that also acts as a `Supplier`. The superclass keeps the receiver, owner
 * class, name and signature, and `kind` chooses which branch of `get()` runs.
 */
public final class ActionTask extends FunctionReferenceImpl implements Supplier {
    /**
     * Values 0 to 28 each have their own case, and every other value falls through to the default
     * recorder restart.
     */
    public final int kind;

    /**
     * The first seven arguments go to the superclass unchanged. `ConnectionBanner` builds one with
     * arity 0 and kind 0 for its "tryAgain" callback.
     */
    public ActionTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int flagsExtra, int kind) {
        super(arity, receiver, owner, name, signature, flags, flagsExtra);
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Each case reads `this.receiver` afresh, so one `ActionTask` always acts on the object it
        // was built with.
        switch (this.kind) {
            case 0:
                ConnectionBanner connectionBanner = (ConnectionBanner) this.receiver;
                // The work is handed to the banner's `onAction` as a `TaskRunner` in mode 1 rather
                // than run inline, so `get()` returns at once.
                connectionBanner.onAction.post(new TaskRunner(connectionBanner, 1));
                return Unit.INSTANCE;
            case 1:
                GuideSession guideSession = (GuideSession) this.receiver;
                // Kinds 1 and 2 differ only in the `SetupStepAction` code, 0 here and 5 below.
                guideSession.transport.post(new SetupStepAction(guideSession, 0));
                return Unit.INSTANCE;
            case 2:
                GuideSession guideSession2 = (GuideSession) this.receiver;
                guideSession2.transport.post(new SetupStepAction(guideSession2, 5));
                return Unit.INSTANCE;
            case 3:
                HomeScreen homeScreen = (HomeScreen) this.receiver;
                // `getClass()` throws `NullPointerException` when the receiver is null, before any
                // other work starts.
                homeScreen.getClass();
                try {
                    // The dismissal is recorded before the dialog closes, and an exception from
                    // either step goes to `fallBackToWeb`.
                    homeScreen.rememberDismissal();
                    homeScreen.dismissUpdateDialog();
                } catch (Exception e) {
                    homeScreen.fallBackToWeb(e);
                }
                return Unit.INSTANCE;
            case 4:
                HomeScreen homeScreen2 = (HomeScreen) this.receiver;
                homeScreen2.getClass();
                try {
                    // Nothing happens unless both a pending update and the update dialog exist.
                    OfferedUpdate offeredUpdate = homeScreen2.pendingUpdate;
                    if (offeredUpdate != null) {
                        ClipStreamer clipStreamer = homeScreen2.updateDialog;
                        if (clipStreamer != null) {
                            // The dialog's `recordingIndex` is cast to the `TextView` whose
                            // enabled state and text show download progress.
                            TextView textView = (TextView) clipStreamer.recordingIndex;
                            // While the dialog is locked a second call does nothing, so repeated
                            // taps cannot send another download request while one is running.
                            if (!homeScreen2.updateDialogLocked) {
                                homeScreen2.rememberDismissal();
                                // A ready update only closes the dialog and navigates to the
                                // updates section of settings. Otherwise the dialog is locked, the
                                // button is disabled and relabelled, and a POST with
                                // "action=download" is queued on `actionExecutor`.
                                if (offeredUpdate.ready) {
                                    homeScreen2.dismissUpdateDialog();
                                    homeScreen2.navigate("/settings#updates");
                                } else {
                                    homeScreen2.updateDialogLocked = true;
                                    textView.setEnabled(false);
                                    textView.setText(homeScreen2.strings.translate("Downloading", AppLocale.DEFAULT));
                                    UpdateReplyHandler updateReplyHandler = new UpdateReplyHandler(homeScreen2, 2);
                                    String strBuildCookieHeader = homeScreen2.buildCookieHeader();
                                    // The POST carries the cookie header from `buildCookieHeader`,
                                    // and `UpdateReplyHandler` mode 2 receives the reply.
                                    homeScreen2.actionExecutor.execute(new ThumbnailTask("POST", "/api/updates", strBuildCookieHeader, "action=download", homeScreen2, updateReplyHandler));
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    homeScreen2.fallBackToWeb(e2);
                }
                return Unit.INSTANCE;
            case 5:
                // Reports the flag's current value boxed as a `Boolean`.
                return Boolean.valueOf(((AtomicBoolean) this.receiver).get());
            case 6:
                return Boolean.valueOf(((CommandRunner) this.receiver).isEnabled());
            case 7:
                ((StrikeServiceClient) this.receiver).checkCancelled();
                return Unit.INSTANCE;
            case 8:
                // `closed` and `socket` are both read while holding `carClient.lock`, so they form
                // a consistent pair. The client counts as connected only when it is not closed and
                // the socket is non-null.
                CarClient carClient = (CarClient) this.receiver;
                boolean connected = false;
                synchronized (carClient.lock) {
                    if (!carClient.closed && carClient.socket != null) {
                        connected = true;
                    }
                }
                return Boolean.valueOf(connected);
            case 9:
                VideoEncoder videoEncoder = (VideoEncoder) this.receiver;
                // A failure is flagged only while the encoder is running, and a stopped encoder is
                // left as it is.
                if (videoEncoder.running) {
                    videoEncoder.failed = true;
                }
                return Unit.INSTANCE;
            case 10:
                DaemonClient daemonClient = (DaemonClient) this.receiver;
                daemonClient.getClass();
                // Returns the recovery uuid only when the reply is non-null, reports success and
                // has a non-null, non-empty "uuid". For example, a reply with "uuid" set to ""
                // yields null, just as a failed reply does.
                JSONObject reply = DaemonClient.sendCommand(daemonClient, "storage.recovery.begin");
                String recoveryUuid = null;
                if (reply != null && DaemonClient.isOk(reply) && !reply.isNull("uuid")) {
                    String uuid = reply.optString("uuid");
                    Intrinsics.checkNotNull(uuid);
                    if (uuid.length() > 0) {
                        recoveryUuid = uuid;
                    }
                }
                return recoveryUuid;
            case 11:
                DeviceMonitor deviceMonitor = (DeviceMonitor) this.receiver;
                // The whole remount pass is skipped while a storage recovery is pending.
                if (deviceMonitor.storageRecovery.pending == null) {
                    // Both configured directories are checked, and an unset setting reads as "".
                    // `cardUuidFromPath` may then give null, which never blocks the pass.
                    List strArrOf = ListBuilder.of(new String[]{"storage.clipsDir", "surveillance.eventsDir"});
                    if (!strArrOf.isEmpty()) {
                        Iterator it = strArrOf.iterator();
                        while (it.hasNext()) {
                            SettingsStore settingsStore = SettingsStore.INSTANCE;
                            String cardUuidFromPath = StorageCardsKt.cardUuidFromPath(SettingsStore.getString((String) it.next(), ""));
                            // a configured directory lies on a locked card: leave the mounts alone
                            if (cardUuidFromPath != null && LockRegistry.isLocked(cardUuidFromPath)) {
                                return Unit.INSTANCE;
                            }
                        }
                    }
                    // A null listing ends the pass, with no mounts attempted and the tracker left
                    // untouched.
                    String volumeListing = VolumeListings.readVolumeListing(new VolumeListingSupplier(deviceMonitor, 1));
                    if (volumeListing != null) {
                        LayerController layerController = StorageCardsKt.pathCache;
                        ArrayList arrayList = new ArrayList();
                        LineSource lines = Strings.lineSequence(volumeListing);
                        Iterator it2 = lines.items.iterator();
                        while (it2.hasNext()) {
                            // Each line is trimmed and then split on runs of whitespace. For
                            // example, "  public:x   y " becomes "public:x   y", which splits into
                            // "public:x" and "y", and "public:x" is kept. An empty line splits to
                            // a single "", which is dropped because it lacks the prefix.
                            CharSequence charSequenceTrim = Strings.trim((String) lines.mapper.invoke(it2.next()));
                            Intrinsics.checkNotNullParameter(charSequenceTrim, "input");
                            Pattern patternCompile = Pattern.compile("\\s+");
                            Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
                            String ssub = charSequenceTrim.toString();
                            Strings.requireNonNegativeLimit(0);
                            Matcher matcher = patternCompile.matcher(ssub);
                            List parts;
                            if (matcher.find()) {
                                ArrayList arrayList2 = new ArrayList(10);
                                int i = 0;
                                do {
                                    arrayList2.add(ssub.subSequence(i, matcher.start()).toString());
                                    i = matcher.end();
                                } while (matcher.find());
                                arrayList2.add(ssub.subSequence(i, ssub.length()).toString());
                                parts = arrayList2;
                            } else {
                                parts = Lines.singletonList(ssub.toString());
                            }
                            if (!parts.isEmpty() && StringUtils.startsWith((String) parts.get(0), "public:", false)) {
                                arrayList.add(parts.get(0));
                            }
                        }
                        // `dueMounts` receives the whole listing, the collected "public:" tokens
                        // and the current elapsed time, and it decides which volumes to mount now.
                        Iterator it3 = layerController.dueMounts(volumeListing, arrayList, SystemClock.elapsedRealtime()).iterator();
                        while (it3.hasNext()) {
                            String str = (String) it3.next();
                            // Each mount runs as a shell command under `timeout -s KILL 3`, so a
                            // mount that hangs is killed after 3 seconds and the loop moves on.
                            deviceMonitor.config.execute("timeout -s KILL 3 sm mount " + str);
                        }
                        VolumeTracker volumeTracker = StorageCardsKt.volumeLock;
                        // After every pass that got a listing, the scan count is raised and
                        // `firstSeen` is cleared while holding the tracker's lock.
                        synchronized (volumeTracker.lock) {
                            volumeTracker.scanCount++;
                            volumeTracker.firstSeen = null;
                        }
                    }
                }
                return Unit.INSTANCE;
            case 12:
                VolumeReflection volumeReflection = (VolumeReflection) this.receiver;
                volumeReflection.getClass();
                // `label` starts as `TERTIARY`, which is what the timeout and interrupt paths
                // return. Every other failure path returns `SECONDARY`.
                Object label = DriverUserStorage.TERTIARY;
                Object label2 = DriverUserStorage.SECONDARY;
                if (!VolumeReflection.disabled) {
                    Future future = VolumeReflection.pending;
                    // a listing still in progress is not waited for again
                    if (future == null || future.isDone()) {
                        try {
                            // A full executor makes `submit` throw `RejectedExecutionException`,
                            // which gives `SECONDARY` without touching `pending`.
                            future = VolumeReflection.executor.submit(new VolumeLister());
                        } catch (RejectedExecutionException unused) {
                            return label2;
                        }
                        // The new future is stored before waiting. After a timeout it is still
                        // pending, so later calls return `SECONDARY` until it finishes.
                        VolumeReflection.pending = future;
                        try {
                            // Waits at most 3000 ms. A null listing counts as `SECONDARY`, and a
                            // non-null one is wrapped in a `Label`.
                            String str2 = (String) future.get(3000L, TimeUnit.MILLISECONDS);
                            return str2 != null ? new Label(str2) : label2;
                        } catch (TimeoutException unused2) {
                            Logger logger = AppLog.buffer;
                            AppLog.warn("Storage", "Android's storage service did not list the volumes within 3 s", null);
                        } catch (ExecutionException unused3) {
                            // A listing task that threw also gives `SECONDARY`.
                            label = label2;
                        } catch (InterruptedException unused4) {
                            // The interrupt flag is restored so that callers further up can still
                            // see it, and `TERTIARY` is returned.
                            Thread.currentThread().interrupt();
                        }
                        return label;
                    }
                }
                return label2;
            case 13:
                VolumeResolver volumeResolver = (VolumeResolver) this.receiver;
                volumeResolver.getClass();
                RemoteHandler remoteHandlerDefaultStorage = StorageRegistry.defaultStorage;
                // With a default storage the internal volume is described from the per-user
                // emulated path. Without one, the branch further down uses `Environment` and
                // `StatFs`.
                if (remoteHandlerDefaultStorage != null) {
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    // The path is `storageDir` + "/emulated/" joined with the storage's user id.
                    // "internal" is added only when `storageInfo` returns an entry.
                    CameraEntry cameraEntryStorageInfo = VolumeResolver.storageInfo(new File(StringHelpers.userPath(Paths.storageDir + "/emulated/", ((MediaStoreClient) remoteHandlerDefaultStorage.first).userId)), "internal");
                    if (cameraEntryStorageInfo != null) {
                        linkedHashMap.put("internal", cameraEntryStorageInfo);
                    }
                    Pair pairResolveSdcard = volumeResolver.resolveSdcard();
                    if (pairResolveSdcard == null) {
                        // With no sd card listing, only the internal entry (if any) is returned,
                        // with both listing strings null.
                        return new AccessHolder(linkedHashMap, null, null, 11);
                    }
                    String str3 = (String) pairResolveSdcard.first;
                    String str4 = (String) pairResolveSdcard.second;
                    Object mountTable = MountTable.class;
                    int userId = ((MediaStoreClient) remoteHandlerDefaultStorage.first).userId;
                    // The mount table maps each volume id to a user id, and only ids owned by the
                    // current user are kept.
                    Map volumeOwners = MountTable.getMounts();
                    // volumes that belong to the current user
                    LinkedHashMap userVolumes = new LinkedHashMap();
                    for (Map.Entry entry : (Set<Map.Entry>) volumeOwners.entrySet()) {
                        if (((Number) entry.getValue()).intValue() == userId) {
                            userVolumes.put(entry.getKey(), entry.getValue());
                        }
                    }
                    Set userVolumeIds = userVolumes.keySet();
                    // `mountedPaths` holds only paths in state "mounted", so read-only mounts are
                    // left out of it.
                    ArrayList arrayListParseMountListing = StorageCardsKt.parseMountListing(str3, str4, Collections.singleton("mounted"));
                    ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayListParseMountListing, 10));
                    Iterator it4 = arrayListParseMountListing.iterator();
                    while (it4.hasNext()) {
                        arrayList3.add(((LabeledPath) it4.next()).path);
                    }
                    Set mountedPaths = SetUtils.toSet(arrayList3);
                    // This walk also covers "mounted_ro" entries. A label already in the map is
                    // never replaced, so "internal" and the first entry for each label win.
                    Iterator it5 = StorageCardsKt.parseMountListing(str3, str4, StrikeUtilsKt.setOf((Object[]) new String[]{"mounted", "mounted_ro"})).iterator();
                    while (it5.hasNext()) {
                        LabeledPath labeledPath = (LabeledPath) it5.next();
                        String str5 = labeledPath.label;
                        String str6 = labeledPath.path;
                        if (!linkedHashMap.containsKey(str5)) {
                            String cardUuidFromPath2 = StorageCardsKt.cardUuidFromPath(str6);
                            if (cardUuidFromPath2 != null) {
                                Locale locale = Locale.ROOT;
                                // The card uuid is lower-cased with `Locale.ROOT`, so the match
                                // against the user's volume ids does not depend on the device
                                // language.
                                String cardUuidLower = StringHelpers.lowerCase(locale, "ROOT", cardUuidFromPath2, locale, "toLowerCase(...)");
                                // A card is kept if the current user owns its uuid or its path is
                                // mounted read-write. A read-only card owned by another user is
                                // skipped.
                                if (userVolumeIds.contains(cardUuidLower) || mountedPaths.contains(str6)) {
                                    // Volumes the user owns are read directly with `storageInfo`,
                                    // and the others go through `probeVolume`. A null result
                                    // leaves the label out.
                                    CameraEntry cameraEntryStorageInfo2 = userVolumeIds.contains(cardUuidLower) ? VolumeResolver.storageInfo(new File(str6), str5) : volumeResolver.probeVolume(labeledPath);
                                    if (cameraEntryStorageInfo2 != null) {
                                        linkedHashMap.put(str5, cameraEntryStorageInfo2);
                                    }
                                }
                            }
                        }
                    }
                    return new AccessHolder(linkedHashMap, str3, str4, 11);
                }
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                CameraEntry internalEntry = null;
                if (externalStorageDirectory != null) {
                    StatFs statFs;
                    try {
                        statFs = new StatFs(externalStorageDirectory.getPath());
                    } catch (IllegalArgumentException e3) {
                        statFs = null;
                    }
                    if (statFs != null) {
                        // Sizes are whole MiB, truncated. For example, 5,000,000,000 bytes gives
                        // 5,000,000,000 / 1,048,576 = 4768.
                        int availableMb = (int) (statFs.getAvailableBytes() / 1048576L);
                        int totalMb = (int) (statFs.getTotalBytes() / 1048576L);
                        internalEntry = new CameraEntry("internal", externalStorageDirectory, availableMb, totalMb);
                    }
                }
                if (internalEntry != null) {
                    linkedHashMap2.put("internal", internalEntry);
                }
                Pair pairResolveSdcard2 = volumeResolver.resolveSdcard();
                if (pairResolveSdcard2 == null) {
                    return new AccessHolder(linkedHashMap2, null, null, 11);
                }
                String str7 = (String) pairResolveSdcard2.first;
                String str8 = (String) pairResolveSdcard2.second;
                // Without a default storage only volumes in state "mounted" are considered, and
                // each new label is probed.
                Iterator it6 = StorageCardsKt.parseMountListing(str7, str8, Collections.singleton("mounted")).iterator();
                while (it6.hasNext()) {
                    LabeledPath labeledPath2 = (LabeledPath) it6.next();
                    String str9 = labeledPath2.label;
                    if (!linkedHashMap2.containsKey(str9)) {
                        CameraEntry cameraEntryProbeVolume = volumeResolver.probeVolume(labeledPath2);
                        if (cameraEntryProbeVolume != null) {
                            linkedHashMap2.put(str9, cameraEntryProbeVolume);
                        }
                    }
                }
                return new AccessHolder(linkedHashMap2, str7, str8, 11);
            case 14:
                return ((VehicleService) this.receiver).readStatus();
            case 15:
                ((SurveillanceSettings) this.receiver).getClass();
                return Integer.valueOf(SurveillanceSettings.getBatteryLimit());
            case 16:
                return ((StatusProvider) this.receiver).snapshot();
            case 17:
                AccessGate accessGate = (AccessGate) this.receiver;
                boolean held;
                synchronized (accessGate) {
                    // `holder` is read inside the gate's monitor, and the gate counts as held
                    // whenever a holder is set.
                    held = accessGate.holder != null;
                }
                return Boolean.valueOf(held);
            case 18:
                return ((RemoteHub) this.receiver).daemons.daemons(false);
            case 19:
                return ((RemoteHub) this.receiver).daemons.byd();
            case 20:
                return ((RemoteHub) this.receiver).updateStore.statusResponse();
            case 21:
                return ((RemoteHub) this.receiver).updateStore.handleUpdateAction("action=check");
            case 22:
                RemoteHub remoteHub = (RemoteHub) this.receiver;
                // The report starts with an empty list, false and an empty JSON object. A 409
                // reply is swapped for the current `status(false)`, while any other reply is
                // returned as is.
                HttpResponse httpResponsePrefs = remoteHub.reportHub.start(EmptyLists.EMPTY, false, new JSONObject());
                if (httpResponsePrefs.status == 409) {
                    return remoteHub.reportHub.status(false);
                }
                return httpResponsePrefs;
            case 23:
                return ((RemoteHub) this.receiver).reportHub.status(false);
            case 24:
                return ((RemoteHub) this.receiver).reportHub.download();
            case 25:
                return ((RemoteHub) this.receiver).liveStreams.status(false, true);
            case 26:
                JSONObject currentJson = ((RemoteHub) this.receiver).daemons.controller.currentJson();
                // When there is no current JSON, `clampCameraSize` receives null, and it also
                // receives null when the JSON has no "camera" object.
                return HttpUtils.clampCameraSize(currentJson != null ? currentJson.optJSONObject("camera") : null);
            case 27:
                RecorderSession recorderSession = ((RemoteHub) this.receiver).daemons;
                recorderSession.getClass();
                ShellExecutor shellExecutor = recorderSession.shell;
                // Text is read through a `ServiceCall` over the shell's `read` with mode 4. Null
                // text gives a 503 plain-text response with no body.
                String text = recorderSession.readText(new ServiceCall(1, shellExecutor, ShellExecutor.class, "read", "read(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 4));
                if (text == null) {
                    return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                }
                // The text is decoded through a second `ServiceCall` with mode 3 and sent as UTF-8
                // bytes in a 200 response.
                byte[] bytes = recorderSession.decode(text, new ServiceCall(1, shellExecutor, ShellExecutor.class, "read", "read(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 3)).getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                return new HttpResponse(200, "text/plain; charset=utf-8", bytes, null, null, 24);
            case 28:
                return ((VehicleService) this.receiver).readCached();
            default:
                RecorderSession recorderSession2 = (RecorderSession) this.receiver;
                RecorderController recorderController = recorderSession2.controller;
                // Everything up to the queued task happens while holding the controller's monitor,
                // so other synchronized users never see a half-reset state.
                synchronized (recorderController) {
                    // The generation is raised before anything else, and the new number `j` is
                    // what `RestartTask` receives.
                    long j = recorderController.generation + 1;
                    recorderController.generation = j;
                    recorderController.pendingStart = null;
                    recorderController.state = RecorderState.STARTING;
                    recorderController.restarting = true;
                    recorderController.restartReason = "Restarting after update";
                    recorderController.stop("");
                    recorderController.executor.execute(new RestartTask(recorderController, j, 1));
                }
                // `restart()` on the session runs only after the controller's monitor is released.
                recorderSession2.restart();
                return Unit.INSTANCE;
        }
    }
}
