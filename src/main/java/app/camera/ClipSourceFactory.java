/*
 * Bundles up to five captured values with a kind number and, when get() is called, runs the one
 * block of work that kind selects. Kind 0 re-evaluates whether the turn camera may arm and shows
 * or releases its window. Kind 1 starts a queued preview, and kind 2 closes an audio socket and
 * stops recording under a lock. Kind 3, and any kind outside 0 to 5, deletes a clip only while its
 * identity still matches; kind 4 replaces a clip index by rename; kind 5 builds timeline events
 * and the parked-coverage report. Each constructor fixes which slot holds which argument and each
 * branch casts the slots back, so a kind must come with a constructor that filled its slots in
 * that layout.
 */
package app.camera;

import android.media.AudioRecord;

import app.call.Mapper;
import app.call.Supplier;
import app.diagnostics.SortComparator;
import app.events.EventPatterns;
import app.events.EventStore;
import app.functions.BooleanRef;
import app.functions.Intrinsics;
import app.functions.ObjectRef;
import app.lang.LazyHolder;
import app.lang.Pair;
import kotlin.Unit;
import app.report.Durations;
import app.report.ElapsedSpan;
import app.report.LogEntry;
import app.report.ReportMapper;
import app.report.ReportSection;
import app.report.TimelineFormatter;
import app.report.TimelineIndex;
import app.report.TimestampedItem;
import app.report.WakeEpisode;
import app.sequences.MappedSequence;
import app.storage.AudioEncoder;
import app.storage.ClipIdentity;
import app.storage.FileClipStore;
import app.storage.FileStore;
import app.strike.CollectionAppender;
import kotlin.collections.CollectionsKt;
import app.strike.Groups;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.ListSorter;
import app.strike.MapUtils;
import app.strike.ReverseIterator;
import app.text.Match;
import app.text.StringUtils;
import app.text.Strings;
import app.text.TextPattern;
import app.vehicle.ActionTask;
import app.vehicle.DaemonCallback;
import app.vehicle.DeferredAction;
import app.vehicle.TurnSignal;
import app.vehicle.TurnSignalMonitor;

import net.Lines;
import strings.BuilderTail;
import util.Formats;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * get() returns Unit.INSTANCE for kinds 0, 1 and 2, a Boolean for kinds 3 and 4 and the default
 * branch, and the list of timestamped events for kind 5, so a caller must know the kind to use the
 * result.
 */
public final class ClipSourceFactory implements Supplier {
    /**
     * Chooses the branch of get() and is fixed at construction; kinds 4 and 5 have their own
     * constructors, while the other two constructors take the kind as their last argument.
     */
    public final int kind;
    /**
     * The five slots are untyped and their meaning depends on kind; in kind 0, for example, first
     * is the TurnCamera, second the FrameBus (which may be null), third the position, fourth the
     * saved crop JSON and fifth the recording mode.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Stores the arguments in slot order, first to fifth, and fixes the kind to 4.
     */
    public ClipSourceFactory(ActionTask cancelled, FileStore fileStore, String name, ClipIdentity expected, String replacement) {
        this.kind = 4;
        this.first = cancelled;
        this.second = fileStore;
        this.third = name;
        this.fourth = expected;
        this.fifth = replacement;
    }

    /**
     * The two Serializable arguments are stored crosswise: the fourth parameter lands in fifth and
     * the fifth parameter in fourth, so callers must pass them in that order to match the casts in
     * get().
     */
    public ClipSourceFactory(Object obj, Object obj2, Object obj3, Serializable serializable, Serializable serializable2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fifth = serializable;
        this.fourth = serializable2;
    }

    /**
     * Here the third parameter goes to fifth, the fourth to fourth and the String to third, so
     * parameter order and slot order differ.
     */
    public ClipSourceFactory(Object obj, Object obj2, Object obj3, Object obj4, String text, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.fifth = obj3;
        this.fourth = obj4;
        this.third = text;
    }

    /**
     * The time zone goes to second and the Wi-Fi trace to fifth, not in parameter order; case 5
     * reads them back from those slots.
     */
    public ClipSourceFactory(TimelineIndex timelineIndex, String storageTrace, String wifiTrace, TimeZone timeZone, ReportSection report) {
        this.kind = 5;
        this.first = timelineIndex;
        this.third = storageTrace;
        this.fifth = wifiTrace;
        this.second = timeZone;
        this.fourth = report;
    }

    @Override // app.call.Supplier
    public final Object get() {
        try {
            switch (this.kind) {
                // Recomputes the turn camera state from the current frame bus and car signals,
                // then arms or tears down its window. It returns early only when a preview is
                // already running on this same frame bus while the car is off or in P.
                case 0: {
                    CameraState offState = CameraState.OFF;
                    CameraState idleState = CameraState.IDLE;
                    TurnCamera turnCamera = (TurnCamera) this.first;
                    FrameBus frameBus = (FrameBus) this.second;
                    String position = (String) this.third;
                    String recordingMode = (String) this.fifth;
                    String saved = (String) this.fourth;
                    Long noDelay = 0L;
                    // A null frame bus leaves the previous turnHandler in place, so the view
                    // checked for unavailability below may come from an earlier bus.
                    if (frameBus != null) {
                        turnCamera.turnHandler = frameBus.layout;
                    }
                    Boolean carOn = turnCamera.ready;
                    Boolean no = Boolean.FALSE;
                    // ready is a nullable Boolean: only an explicit FALSE triggers this reset, and
                    // null does not. Leaving the centre position or an OFF phase also ends any
                    // indication hold at the current clock time and clears gapStreak and
                    // wasDisplayed; wasDisplayed later decides the reason text shown when the
                    // camera arms.
                    if (Intrinsics.areEqual(carOn, no) || !position.equals("centre") || turnCamera.phase == offState) {
                        IndicationHold indicationHold = turnCamera.monitor;
                        indicationHold.endHold(((Number) turnCamera.clock.call()).longValue(), false);
                        indicationHold.gapStreak = 0;
                        indicationHold.wasDisplayed = false;
                    }
                    // viewport returns an error message or null; it gates the signal monitor here
                    // and is preferred over the monitor's own error below.
                    String signalError = (String) turnCamera.viewport.call();
                    // The monitor runs only while the camera is centred, the car is known to be
                    // on, there is no viewport error and probe returns false; in every other case
                    // it is stopped.
                    if (position.equals("centre") && Intrinsics.areEqual(turnCamera.ready, Boolean.TRUE) && signalError == null && !(Boolean) turnCamera.probe.call()) {
                        TurnSignalMonitor turnSignalMonitor = turnCamera.limiter;
                        DaemonCallback daemonCallback = new DaemonCallback(1, turnCamera, TurnCamera.class, "onTurn", "onTurn(Lcom/brarobex/vehicle/Turn;)V", 0, 0, 7);
                        // getClass() here only forces a NullPointerException if the limiter is
                        // null.
                        turnSignalMonitor.getClass();
                        // Starting is skipped when the monitor already runs or holds an error, so
                        // repeated evaluations do not schedule duplicate start actions.
                        if (!turnSignalMonitor.running && turnSignalMonitor.error == null) {
                            turnSignalMonitor.running = true;
                            turnSignalMonitor.callback = daemonCallback;
                            // running is set before the start action is scheduled, so a later
                            // evaluation sees the monitor as running and does not start it again.
                            turnSignalMonitor.scheduler.schedule(noDelay, new DeferredAction(turnSignalMonitor, 0));
                        }
                    } else {
                        TurnSignalMonitor turnSignalMonitor2 = turnCamera.limiter;
                        // Stopping mirrors starting: running is cleared first, so action 3 is
                        // scheduled once per run even if this branch is reached repeatedly.
                        if (turnSignalMonitor2.running) {
                            turnSignalMonitor2.running = false;
                            turnSignalMonitor2.scheduler.schedule(noDelay, new DeferredAction(turnSignalMonitor2, 3));
                        }
                    }
                    // A non-null cachedSerial is used as the refusal without reading baseFile;
                    // otherwise the token file is read on every evaluation.
                    OnceTokenReader onceTokenReader = turnCamera.store;
                    String refusal = onceTokenReader.cachedSerial;
                    if (refusal == null) {
                        refusal = onceTokenReader.readToken(onceTokenReader.baseFile);
                    }
                    // The viewport error wins; the monitor's error is used only when the viewport
                    // reports none.
                    String error = signalError == null ? turnCamera.limiter.error : signalError;
                    CameraView turnView = turnCamera.turnHandler;
                    String driveStopReason = turnCamera.refusalNote;
                    Boolean carOnNow = turnCamera.ready;
                    String gear = turnCamera.gear;
                    boolean cameraOpen = frameBus != null;
                    boolean carUsingCamera = turnCamera.cameraInUse;
                    Set driveGears = CameraWarnings.MODE_CODES;
                    Intrinsics.checkNotNullParameter(recordingMode, "recordingMode");
                    // first reason that keeps the turn camera from arming, or null when it may arm
                    Pair pair;
                    // Checks run in priority order and the first that applies wins: off-centre
                    // gives OFF with no reason, then refusal, unavailability from error, mode and
                    // view, a drive stop reason, car not on (null counts as not on), gear not in
                    // MODE_CODES, no open frame bus, and the car holding the camera. For example,
                    // a centred camera with the car on and in a drive gear but with a null frame
                    // bus ends as IDLE with "The camera is not open".
                    if (!position.equals("centre")) {
                        pair = new Pair(offState, null);
                    } else if (refusal != null) {
                        pair = new Pair(CameraState.REFUSED, refusal);
                    } else {
                        String unavailable = CropUtils.messageFor(error, recordingMode, turnView);
                        if (unavailable != null) {
                            pair = new Pair(CameraState.UNAVAILABLE, unavailable);
                        } else if (driveStopReason != null) {
                            pair = new Pair(CameraState.STOPPED_FOR_DRIVE, driveStopReason);
                        } else if (!Intrinsics.areEqual(carOnNow, Boolean.TRUE)) {
                            pair = new Pair(idleState, "The car is off");
                        } else if (!Joiner.contains(CameraWarnings.MODE_CODES, gear)) {
                            pair = new Pair(idleState, "Not in drive");
                        } else if (!cameraOpen) {
                            pair = new Pair(idleState, "The camera is not open");
                        } else if (carUsingCamera) {
                            pair = new Pair(idleState, "The car is using the camera");
                        } else {
                            pair = null;
                        }
                    }
                    // The pair is stored even when it is null, so restored reflects the latest
                    // evaluation, including the early return just below.
                    turnCamera.restored = pair;
                    // While a preview runs, the car going off (ready FALSE) or into P on the same
                    // frame bus leaves the preview alone and skips everything below, phase and
                    // reason included; any other change resets the preview first.
                    if (turnCamera.previewing) {
                        if (frameBus == turnCamera.previewFrame && (Intrinsics.areEqual(turnCamera.ready, no) || Intrinsics.areEqual(turnCamera.gear, "P"))) {
                            return Unit.INSTANCE;
                        }
                        turnCamera.reset();
                    }
                    // pair can be null only when frameBus is non-null, so the else branch is taken
                    // exactly when a blocker was found.
                    if (pair == null && frameBus != null) {
                        TurnWindow turnWindow = turnCamera.window;
                        // A window already shown on this frame bus with a live layer handle is
                        // left untouched, so placement is recomputed only after the window was
                        // lost or the bus changed.
                        if (turnWindow.turnLayer == null || turnWindow.owner != frameBus || turnCamera.window.layerHandle == null) {
                            IntPair intPair = (IntPair) turnCamera.screenSize.call();
                            // Without a screen size no placement can be computed, so the window is
                            // released and the camera waits as IDLE with that reason.
                            if (intPair == null) {
                                turnCamera.releaseTurnWindow();
                                turnCamera.phase = idleState;
                                turnCamera.reason = "The screen size is unknown";
                            } else {
                                double[] defaults = CropUtils.DEFAULT_BOX;
                                Intrinsics.checkNotNullParameter(saved, "saved");
                                // Equal sides count as landscape, so a screen of 1080 by 1080 uses
                                // the landscape box.
                                boolean landscape = intPair.first >= intPair.second;
                                String orientation = landscape ? "landscape" : "portrait";
                                double[] crop;
                                try {
                                    // saved holds a JSON object with one box per orientation; a
                                    // missing key, a non-array value, a box parseBox rejects or
                                    // malformed JSON all fall back to DEFAULT_BOX for landscape
                                    // and ALT_BOX for portrait.
                                    JSONArray array = new JSONObject(saved).optJSONArray(orientation);
                                    if (array != null) {
                                        crop = CropUtils.parseBox(array);
                                    } else {
                                        crop = null;
                                    }
                                } catch (JSONException e) {
                                    crop = null;
                                }
                                if (crop == null) {
                                    crop = landscape ? CropUtils.DEFAULT_BOX : CropUtils.ALT_BOX;
                                }
                                // The placement combines the crop box, the screen size and this
                                // bus's frame size for the left side under its layout.
                                Placement placement = GlUtils.computeCrop(crop, intPair, CameraGeometry.frameSizeFor(CameraSide.LEFT, frameBus.width, frameBus.height, frameBus.layout));
                                TurnWindow turnWindow2 = turnCamera.window;
                                // The window is rebuilt only when it is missing, owned by another
                                // bus or placed differently; an identical placement keeps the
                                // current window.
                                if (turnWindow2.turnLayer == null || turnWindow2.owner != frameBus || !Intrinsics.areEqual(turnWindow2.placement, placement)) {
                                    turnCamera.releaseTurnWindow();
                                    // Only a successful show moves the phase to ARMED; if
                                    // showTurnWindow fails, phase and reason keep their previous
                                    // values.
                                    if (turnCamera.window.showTurnWindow(frameBus, placement)) {
                                        // The event count at arming time is stored and
                                        // firstShowDone is cleared for this newly shown window.
                                        turnCamera.cameraToken = CameraEvents.eventCount.get();
                                        turnCamera.firstShowDone = false;
                                        turnCamera.phase = CameraState.ARMED;
                                        // wasDisplayed is cleared by the reset near the top
                                        // whenever the car is off, the camera is off-centre or the
                                        // phase is OFF, so this note stays until such a reset.
                                        turnCamera.reason = turnCamera.monitor.wasDisplayed ? "The car shows its own camera view, so it is off until the next drive" : null;
                                        // An indication already active when the window appears is
                                        // replayed at the current clock time, so a turn signal
                                        // that began before arming is still handled.
                                        TurnSignal turnSignal = turnCamera.monitor.indication;
                                        if (turnSignal != null) {
                                            turnCamera.onIndicator(turnSignal, ((Number) turnCamera.clock.call()).longValue());
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Any blocker releases the window; the phase becomes the blocker's state
                        // and the reason becomes the blocker's text.
                        turnCamera.releaseTurnWindow();
                        if (pair != null) {
                            CameraState blockedState = (CameraState) pair.first;
                            if (blockedState != null) {
                                // The local idleState is reused as the phase to set, taking the
                                // blocker's state unless that state is null.
                                idleState = blockedState;
                            }
                        }
                        turnCamera.phase = idleState;
                        turnCamera.reason = pair != null ? (String) pair.second : null;
                    }
                    return Unit.INSTANCE;
                }
                // Runs a queued preview: the pending setup task is cleared first, a missing frame
                // bus fails with IllegalStateException, and requests is decremented only after
                // onPreview returns, so a throw on either path leaves the count unchanged.
                case 1: {
                    TurnCamera turnCamera2 = (TurnCamera) this.first;
                    FrameBus frameBus2 = (FrameBus) this.second;
                    CameraSide cameraSide = (CameraSide) this.fifth;
                    double[] crop = (double[]) this.fourth;
                    String mode = (String) this.third;
                    turnCamera2.setupTask = null;
                    if (frameBus2 == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    turnCamera2.onPreview(frameBus2, cameraSide, crop, mode);
                    turnCamera2.requests.decrementAndGet();
                    break;
                }
                // Closes the socket first, ignoring any failure to close, and then stops the
                // recorder under the shared lock.
                case 2: {
                    AudioEncoder audioEncoder = (AudioEncoder) this.first;
                    Socket socket = (Socket) this.second;
                    Object lock = this.third;
                    BooleanRef booleanRef = (BooleanRef) this.fifth;
                    ObjectRef objectRef = (ObjectRef) this.fourth;
                    // getClass() only forces a NullPointerException if the encoder slot is null.
                    audioEncoder.getClass();
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    synchronized (lock) {
                        // The flag is checked and cleared inside the lock before stopping, so
                        // running this twice stops the AudioRecord only once.
                        if (booleanRef.element) {
                            booleanRef.element = false;
                            Object record = objectRef.element;
                            Intrinsics.checkNotNull(record);
                            AudioEncoder.stopRecording((AudioRecord) record);
                        }
                    }
                    break;
                }
                // The file is identified first and deleteFile runs only when that identity equals
                // the expected one, so a file whose identity no longer matches is never touched;
                // the result is true only when the delete itself reports success.
                case 3: {
                    Mapper identify = (Mapper) this.first;
                    File file = (File) this.second;
                    ClipIdentity identity = (ClipIdentity) this.fifth;
                    FileClipStore fileClipStore = (FileClipStore) this.fourth;
                    String name = (String) this.third;
                    boolean removed = Intrinsics.areEqual(identify.apply(file), identity) && fileClipStore.fileStore.deleteFile(name);
                    return removed;
                }
                // Swaps replacement into the place of name only while the stored identity still
                // equals expected and the task has not been cancelled.
                case 4: {
                    ActionTask cancelled = (ActionTask) this.first;
                    FileStore fileStore = (FileStore) this.second;
                    String name = (String) this.third;
                    ClipIdentity expected = (ClipIdentity) this.fourth;
                    String replacement = (String) this.fifth;
                    boolean replaced;
                    // Cancellation is checked before the identity lookup and again after it, just
                    // before the rename, so a cancel that arrives during getIdentity still
                    // prevents the swap.
                    if (!(Boolean) cancelled.call()) {
                        // A null identity, a different identity or a cancel each return false
                        // without renaming.
                        ClipIdentity clipType = fileStore.getIdentity(name);
                        if (clipType != null && (expected.equals(clipType) && !(Boolean) cancelled.call())) {
                            // A failed rename throws an IOException, which reaches the caller
                            // unwrapped. syncFolder runs only after the rename has succeeded.
                            if (!fileStore.renameFile(replacement, name)) {
                                throw new IOException("cannot replace the clip index");
                            }
                            fileStore.syncFolder(name);
                            replaced = true;
                        } else {
                            replaced = false;
                        }
                    } else {
                        replaced = false;
                    }
                    return replaced;
                }
                // Builds the timeline event list from the log index and the two trace texts, adds
                // the Parked coverage rows to the report and, when there are parks, writes
                // parked-coverage.txt. The events list is returned either way and is also used to
                // show what happened just before long blind stretches.
                case 5: {
                    TimelineIndex timelineIndex = (TimelineIndex) this.first;
                    LazyHolder lazyHolder = timelineIndex.timeLabels;
                    Pair[] pairArr = new Pair[2];
                    String storageTrace = (String) this.third;
                    String wifiTrace = (String) this.fifth;
                    TimeZone timeZone = (TimeZone) this.second;
                    ReportSection reportSection = (ReportSection) this.fourth;
                    ArrayList entries = timelineIndex.events;
                    // The trace map keeps insertion order, so storage trace lines are added before
                    // Wi-Fi trace lines; the trace name placed in each label tells them apart
                    // after sorting.
                    pairArr[0] = new Pair("storage trace", storageTrace);
                    pairArr[1] = new Pair("Wi-Fi trace", wifiTrace);
                    LinkedHashMap traces = MapUtils.mapOf(pairArr);
                    TextPattern traceLine = TimelineFormatter.logLinePattern;
                    ArrayList events = new ArrayList<>();
                    int size = entries.size();
                    int index = 0;
                    // keep only the log lines worth showing on the timeline
                    while (index < size) {
                        Object item = entries.get(index);
                        index++;
                        LogEntry logEntry = (LogEntry) item;
                        String message = logEntry.message;
                        String tag = logEntry.tag;
                        String text;
                        // The numeric cases are the hashCode values of the tag strings; each case
                        // still checks equals, because a different tag with the same hash would
                        // otherwise get through. Any tag without a case drops its message.
                        switch (tag.hashCode()) {
                            case -1823822708:
                                if (!tag.equals("Screen")) {
                                    message = null;
                                }
                                break;
                            case -1822080001:
                                // Sentry lines are kept only when the message is one of
                                // pausedStates.
                                if (!tag.equals("Sentry") || !TimelineFormatter.pausedStates.contains(message)) {
                                    message = null;
                                }
                                break;
                            case 64609:
                                if (!tag.equals("ACC")) {
                                    message = null;
                                }
                                break;
                            case 2092848:
                                if (!tag.equals("Card")) {
                                    message = null;
                                    break;
                                }
                                // Card messages must match answerEventPattern; kept ones are cut
                                // at " (" and then at ";", so trailing detail is dropped.
                                if (!TimelineFormatter.answerEventPattern.matches(message)) {
                                    message = null;
                                }
                                if (message != null) {
                                    String head = Strings.substringBefore(message, " (");
                                    message = Strings.substringBefore(head, ';', head);
                                    break;
                                }
                                message = null;
                                break;
                            case 77306085:
                                // Power lines are kept except those starting with "Seen by the ".
                                if (!tag.equals("Power") || StringUtils.startsWith(message, "Seen by the ", false)) {
                                    message = null;
                                }
                                break;
                            case 78722817:
                                // Rails lines are kept only with one of three prefixes: the MCU
                                // status and the two parked-power surveillance messages.
                                if (!tag.equals("Rails") || !StringUtils.startsWith(message, "MCU status", false)
                                        && !StringUtils.startsWith(message, "holding parked power for surveillance", false)
                                        && !StringUtils.startsWith(message, "parked power released for surveillance", false)) {
                                    message = null;
                                }
                                break;
                            case 80204866: {
                                if (!tag.equals("Start")) {
                                    message = null;
                                    break;
                                }
                                // A boot reason line is rewritten into a sentence built from the
                                // pattern's first group; other Start lines fall through to the
                                // prefix check.
                                Match match = TimelineFormatter.bootReasonPattern.matchEntire(message);
                                if (match != null) {
                                    text = "the head unit had restarted (" + ((Groups) match.groups()).get(1) + ")";
                                    if (text != null) {
                                        message = text;
                                        break;
                                    }
                                }
                                // Lines that are not boot reasons survive only when they start
                                // with "Android restarted without", and are then cut at the first
                                // ";".
                                if (!StringUtils.startsWith(message, "Android restarted without", false)) {
                                    message = null;
                                }
                                if (message != null) {
                                    message = Strings.substringBefore(message, ';', message);
                                    break;
                                }
                                message = null;
                                break;
                            }
                            case 228780256:
                                if (!tag.equals("KeepAwake")) {
                                    message = null;
                                }
                                break;
                            case 545151501:
                                // watchdog lines are kept only for a stopped recorder or an exited
                                // daemon.
                                if (!tag.equals("watchdog") || !StringUtils.startsWith(message, "recorder stopped", false)
                                        && !StringUtils.startsWith(message, "daemon exited", false)) {
                                    message = null;
                                }
                                break;
                            case 1333413357:
                                if (!tag.equals("Battery")) {
                                    message = null;
                                }
                                break;
                            case 2006722316:
                                if (!tag.equals("Vehicle")) {
                                    message = null;
                                }
                                break;
                            case 2039480996: {
                                if (!tag.equals("Daemon")) {
                                    message = null;
                                    break;
                                }
                                // An uptime line is rewritten to give the head unit's uptime in
                                // seconds from group 1; other Daemon lines must match
                                // sleepEventPattern and are cut at ";".
                                Match match = TimelineFormatter.bootUptimePattern.matchEntire(message);
                                if (match != null) {
                                    text = "Strike's recorder started, head unit up " + ((Groups) match.groups()).get(1) + "s";
                                    if (text != null) {
                                        message = text;
                                        break;
                                    }
                                }
                                if (!TimelineFormatter.sleepEventPattern.matches(message)) {
                                    message = null;
                                }
                                if (message != null) {
                                    message = Strings.substringBefore(message, ';', message);
                                    break;
                                }
                                message = null;
                                break;
                            }
                            default:
                                message = null;
                                break;
                        }
                        // Each kept line becomes an item stamped with the log entry's own
                        // timestamp.
                        if (message != null) {
                            long time = logEntry.timestamp;
                            events.add(new TimestampedItem(time, message));
                        }
                    }
                    Locale locale = Locale.US;
                    // Trace timestamps are read in the report's time zone with a fixed US locale;
                    // non-lenient parsing rejects out-of-range fields such as minute 61 instead of
                    // rolling them over.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
                    dateFormat.setTimeZone(timeZone);
                    dateFormat.setLenient(false);
                    for (Map.Entry entry : (Set<Map.Entry>) traces.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        // A missing trace is treated as empty text and adds no events.
                        if (value == null) {
                            value = "";
                        }
                        MappedSequence lines = Strings.lineSequence(value);
                        Iterator iterator = lines.source.iterator();
                        while (iterator.hasNext()) {
                            String line = (String) lines.mapper.apply(iterator.next());
                            // find() looks for the pattern anywhere in the line; group 1 is parsed
                            // as the timestamp and group 2 taken as the message.
                            Match match = TimelineFormatter.logLinePattern.find(line);
                            if (match != null) {
                                CharSequence raw = (CharSequence) ((Groups) match.groups()).get(2);
                                // Text matched by carStatePattern is stripped; lines left empty,
                                // or matching summaryEventPattern, are skipped.
                                String cleaned = TimelineFormatter.carStatePattern.replace(raw, "");
                                if (cleaned.length() != 0 && !TimelineFormatter.summaryEventPattern.matches(cleaned)) {
                                    Long time = null;
                                    try {
                                        Date date = dateFormat.parse((String) ((Groups) match.groups()).get(1));
                                        if (date != null) {
                                            time = date.getTime();
                                        }
                                    } catch (ParseException ignored) {
                                    }
                                    // A timestamp that fails to parse drops the line instead of
                                    // placing it at a guessed time.
                                    if (time != null) {
                                        long at = time;
                                        // The label joins the cleaned message, " (", the trace
                                        // name and ")" so each trace event shows where it came
                                        // from.
                                        String label = Formats.concatParts(cleaned, " (", key, ")");
                                        events.add(new TimestampedItem(at, label));
                                    }
                                }
                            }
                        }
                    }
                    // Sorting is skipped for zero or one item; otherwise log and trace items are
                    // merged into one order by SortComparator(9).
                    if (events.size() > 1) {
                        ListSorter.sortWith(events, new SortComparator(9));
                    }
                    // The parks come from the index's lazily built list; an empty list gives a
                    // single row saying no surveilled park was found.
                    List list = (List) lazyHolder.get();
                    Intrinsics.checkNotNullParameter(list, "parks");
                    List sections;
                    if (list.isEmpty()) {
                        sections = Formats.pairList("Parked and watched", "no park with surveillance in the log");
                    } else {
                        DateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                        minuteFormat.setTimeZone(timeZone);
                        Iterator parkIterator = list.iterator();
                        // parkedTotal sums each park's duration and watchedTotal each park's
                        // totalStretchMillis, both as plain long sums.
                        long parkedTotal = 0L;
                        while (parkIterator.hasNext()) {
                            parkedTotal = ((WakeEpisode) parkIterator.next()).durationMillis() + parkedTotal;
                        }
                        Iterator watchedIterator = list.iterator();
                        long watchedTotal = 0L;
                        while (watchedIterator.hasNext()) {
                            watchedTotal += ((WakeEpisode) watchedIterator.next()).totalStretchMillis;
                        }
                        int fullyWatched;
                        if (list.isEmpty()) {
                            fullyWatched = 0;
                        } else {
                            Iterator countIterator = list.iterator();
                            fullyWatched = 0;
                            while (countIterator.hasNext()) {
                                WakeEpisode wakeEpisode = (WakeEpisode) countIterator.next();
                                // Integer form of watched over duration at 99 % or more: for a
                                // 100000 ms park, 99000 ms counts because 99,000,000 >=
                                // 99,000,000, while 98999 ms does not. A zero-length park counts
                                // whenever its stretch total is zero or more.
                                if (1000 * wakeEpisode.totalStretchMillis >= wakeEpisode.durationMillis() * 990L) {
                                    fullyWatched++;
                                    // A negative count means the int wrapped around;
                                    // throwCountOverflow is called, and if it returns, throw null
                                    // raises a NullPointerException, so the loop cannot go on
                                    // either way.
                                    if (fullyWatched < 0) {
                                        ListBuilder.throwCountOverflow();
                                        throw null;
                                    }
                                }
                            }
                        }
                        // The merged stretches of every park are gathered into one list to find
                        // the single longest one across all parks.
                        ArrayList allStretches = new ArrayList<>();
                        Iterator stretchIterator = list.iterator();
                        while (stretchIterator.hasNext()) {
                            CollectionAppender.addAll(allStretches, ((WakeEpisode) stretchIterator.next()).mergedStretches);
                        }
                        Iterator longestIterator = allStretches.iterator();
                        Object longest;
                        if (!longestIterator.hasNext()) {
                            longest = null;
                        } else {
                            longest = longestIterator.next();
                            if (longestIterator.hasNext()) {
                                long longestDuration = ((ElapsedSpan) longest).duration();
                                // The strict < keeps the first stretch among equals, so a tie
                                // picks the one from the earliest park in list order.
                                do {
                                    Object candidate = longestIterator.next();
                                    long candidateDuration = ((ElapsedSpan) candidate).duration();
                                    if (longestDuration < candidateDuration) {
                                        longest = candidate;
                                        longestDuration = candidateDuration;
                                    }
                                } while (longestIterator.hasNext());
                            }
                        }
                        ElapsedSpan longestSpan = (ElapsedSpan) longest;
                        // A longest stretch under one second is not reported, and the summary
                        // leaves out the longest-stretch clause.
                        if (longestSpan == null || longestSpan.duration() < 1000L) {
                            longestSpan = null;
                        }
                        String parkCount = Durations.parks(list.size());
                        String parkedText = MapUtils.formatDuration(parkedTotal);
                        String watchedText = MapUtils.formatDuration(watchedTotal);
                        String percentText = Durations.percent(watchedTotal, parkedTotal);
                        String longestText;
                        if (longestSpan != null) {
                            String longestDuration = MapUtils.formatDuration(longestSpan.duration());
                            long longestStart = longestSpan.startMs;
                            longestText = Formats.concat("; longest blind stretch ", longestDuration, " from ", minuteFormat.format(new Date(longestStart)));
                            if (longestText == null) {
                                longestText = "";
                            }
                        } else {
                            longestText = "";
                        }
                        // The summary gives the park count, the parked total, the watched total
                        // with its percentage and the number of parks at 99 % or more, followed by
                        // the optional longest-stretch clause.
                        String summary = BuilderTail.finish(new StringBuilder().append(parkCount).append(", ").append(parkedText)
                                .append(" parked, ").append(watchedText).append(" watched (").append(percentText).append("); ")
                                .append(fullyWatched), " of them watched 99 % or more", longestText);
                        Pair summaryPair = new Pair("Parked and watched", summary);
                        String causes = Joiner.joinToString(Durations.blindByCause(list), "\n", null, null, new ReportMapper(9), 30);
                        // An empty cause list shows as "none" instead of a blank value.
                        String causesText = causes.length() == 0 ? "none" : causes;
                        Pair causePair = new Pair("Blind time by cause", causesText);
                        // With more than 10 parks the header states that only the last 10 of the
                        // total follow, pointing to parked-coverage.txt for every stretch;
                        // takeLast below selects those 10.
                        List header = Lines.listOf(list.size() > 10
                                ? Formats.wrapNumber(list.size(), "the last 10 of ", ", every stretch in parked-coverage.txt:")
                                : "every stretch in parked-coverage.txt:");
                        Iterable lastParks = Joiner.takeLast(list, 10);
                        // The size is only the initial capacity of parkLines, with 10 used when
                        // lastParks is not a Collection.
                        int lastCount = CollectionsKt.collectionSizeOrDefault(lastParks, 10);
                        ArrayList parkLines = new ArrayList<>(lastCount);
                        for (WakeEpisode wakeEpisode : (Iterable<WakeEpisode>) lastParks) {
                            Locale parkLocale = Locale.US;
                            // Formatters are created per park in the report's time zone; the short
                            // one leaves out the year for the stretch start.
                            DateFormat longFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", parkLocale);
                            longFormat.setTimeZone(timeZone);
                            DateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm", parkLocale);
                            shortFormat.setTimeZone(timeZone);
                            ArrayList merged = wakeEpisode.mergedStretches;
                            long watched = wakeEpisode.totalStretchMillis;
                            long start = wakeEpisode.startMillis;
                            int mergedCount = merged.size();
                            int position = 0;
                            Object firstGap;
                            // Finds the first merged stretch lasting at least 60000 ms; shorter
                            // ones are stepped over, and firstGap stays null when none qualifies.
                            do {
                                if (position >= mergedCount) {
                                    firstGap = null;
                                    break;
                                }
                                firstGap = merged.get(position);
                                position++;
                            } while (((ElapsedSpan) firstGap).duration() < 60000L);
                            ElapsedSpan gap = (ElapsedSpan) firstGap;
                            String gapText;
                            if (gap == null) {
                                gapText = ", no gap over 1 min";
                            } else {
                                long gapStart = gap.startMs;
                                // A gap starting exactly at the park's start means the park was
                                // blind from the start; otherwise the text gives how long the park
                                // ran before it, so a park starting at 10:00 whose first long gap
                                // starts at 10:25 reports 25 minutes.
                                gapText = gapStart == start ? ", blind from the start"
                                        : Formats.concat(", the first ", MapUtils.formatDuration(gapStart - start), " without a gap over 1 min");
                            }
                            // Causes for this one park are computed by passing a one-element list
                            // and are joined with ", " instead of newlines.
                            String blindCauses = Joiner.joinToString(Durations.blindByCause(Lines.listOf(wakeEpisode)), ", ", null, null, new ReportMapper(10), 30);
                            Iterator parkStretches = wakeEpisode.mergedStretches.iterator();
                            Object parkLongest;
                            if (!parkStretches.hasNext()) {
                                parkLongest = null;
                            } else {
                                parkLongest = parkStretches.next();
                                if (parkStretches.hasNext()) {
                                    long longestDuration = ((ElapsedSpan) parkLongest).duration();
                                    do {
                                        Object candidate = parkStretches.next();
                                        long candidateDuration = ((ElapsedSpan) candidate).duration();
                                        if (longestDuration < candidateDuration) {
                                            parkLongest = candidate;
                                            longestDuration = candidateDuration;
                                        }
                                    } while (parkStretches.hasNext());
                                }
                            }
                            ElapsedSpan parkLongestSpan = (ElapsedSpan) parkLongest;
                            // Per park, the longest merged stretch is mentioned only from one
                            // minute, while the overall summary uses one second.
                            if (parkLongestSpan == null || parkLongestSpan.duration() < 60000L) {
                                parkLongestSpan = null;
                            }
                            String from = longFormat.format(new Date(start));
                            long end = wakeEpisode.endMillis;
                            String to = longFormat.format(new Date(end));
                            String parkedFor = MapUtils.formatDuration(wakeEpisode.durationMillis());
                            String endReason = wakeEpisode.label;
                            String watchedFor = MapUtils.formatDuration(watched);
                            String watchedPercent = Durations.percent(watched, wakeEpisode.durationMillis());
                            // A nonzero pendingRequests count is shown as the number of black
                            // first frames; zero adds nothing.
                            int black = wakeEpisode.pendingRequests;
                            String blackText = black == 0 ? "" : Formats.wrapNumber(black, ", first frame black ", "x");
                            String blindText = blindCauses.length() == 0 ? "" : "; blind: ".concat(blindCauses);
                            String parkLongestText;
                            if (parkLongestSpan != null) {
                                String longestDuration = MapUtils.formatDuration(parkLongestSpan.duration());
                                long longestStart = parkLongestSpan.startMs;
                                parkLongestText = Formats.concat("; longest blind ", longestDuration, " from ", shortFormat.format(new Date(longestStart)));
                                if (parkLongestText == null) {
                                    parkLongestText = "";
                                }
                            } else {
                                parkLongestText = "";
                            }
                            String note = wakeEpisode.summary;
                            // Each line gives from, to and length, the end label, the watched time
                            // and percentage, the black-frame note, the gap note, the blind causes
                            // and the longest blind stretch, then "; " and the park's summary
                            // note.
                            StringBuilder builder = new StringBuilder();
                            builder.append(from);
                            builder.append(" to ");
                            builder.append(to);
                            builder.append(" (");
                            builder.append(parkedFor);
                            Formats.appendAll(builder, "), until ", endReason, ": watched ", watchedFor);
                            Formats.appendAll(builder, " (", watchedPercent, ")", blackText);
                            Formats.appendAll(builder, gapText, blindText, parkLongestText, "; ");
                            parkLines.add(builder.append(note).toString());
                        }
                        Pair[] parts = new Pair[3];
                        // The header and park lines are joined with newlines into one "Each park"
                        // value; the three rows reach the report in the order summary, causes,
                        // each park.
                        String eachPark = Joiner.joinToString(Joiner.plus(header, parkLines), "\n", null, null, null, 62);
                        Pair eachParkPair = new Pair("Each park", eachPark);
                        parts[0] = summaryPair;
                        parts[1] = causePair;
                        parts[2] = eachParkPair;
                        sections = ListBuilder.listOf(parts);
                    }
                    reportSection.addRows("Parked coverage", sections);
                    // The detail file is written only when there are parks; the lazy list is
                    // fetched again here.
                    if (!((List) lazyHolder.get()).isEmpty()) {
                        List list2 = (List) lazyHolder.get();
                        Intrinsics.checkNotNullParameter(list2, "parks");
                        Locale fileLocale = Locale.US;
                        DateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", fileLocale);
                        secondFormat.setTimeZone(timeZone);
                        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", fileLocale);
                        timeFormat.setTimeZone(timeZone);
                        StringBuilder sb = new StringBuilder();
                        Iterator it = Joiner.asReversed(list2).iterator();
                        // newest park first
                        while (true) {
                            // The loop reads the reversed view's underlying ListIterator directly,
                            // stepping with hasPrevious and previous from the end of the list
                            // toward its start.
                            ListIterator delegate = ((ReverseIterator) it).delegate;
                            if (!delegate.hasPrevious()) {
                                break;
                            }
                            WakeEpisode wakeEpisode = (WakeEpisode) delegate.previous();
                            long start = wakeEpisode.startMillis;
                            long watched = wakeEpisode.totalStretchMillis;
                            String from = secondFormat.format(new Date(start));
                            long end = wakeEpisode.endMillis;
                            String to = secondFormat.format(new Date(end));
                            String parkedFor = MapUtils.formatDuration(wakeEpisode.durationMillis());
                            String endReason = wakeEpisode.label;
                            // Each park block starts with a header line and a watched line, then
                            // has one line per stretch, and ends with a blank line.
                            sb.append(Formats.startBuilder("Park ", from, " to ", to, " (").append(parkedFor).append("), until ")
                                    .append(endReason).append("\n").toString());
                            String watchedFor = MapUtils.formatDuration(watched);
                            String watchedPercent = Durations.percent(watched, wakeEpisode.durationMillis());
                            int black = wakeEpisode.pendingRequests;
                            String blackText = black == 0 ? "" : Formats.wrapNumber(black, ", first frame black ", "x");
                            String note = wakeEpisode.summary;
                            sb.append(Formats.startBuilder("Watched ", watchedFor, " (", watchedPercent, ")").append(blackText).append("; ").append(note)
                                    .append("\n").toString());
                            // Unlike the summary, this uses the raw stretches rather than the
                            // merged ones, and drops any shorter than one second.
                            Iterable stretches = wakeEpisode.stretches;
                            ArrayList longStretches = new ArrayList<>();
                            for (Object stretch : stretches) {
                                if (((ElapsedSpan) stretch).duration() >= 1000L) {
                                    longStretches.add(stretch);
                                }
                            }
                            // At most 400 stretches per park are printed; the rest are only
                            // counted in a trailing line.
                            for (ElapsedSpan elapsedSpan : (List<ElapsedSpan>) Joiner.take(longStretches, 400)) {
                                long spanStart = elapsedSpan.startMs;
                                String cause = elapsedSpan.label;
                                String at = timeFormat.format(new Date(spanStart));
                                String lasted = MapUtils.formatDuration(elapsedSpan.duration());
                                // A stretch with a label is blind for that cause; one without a
                                // label is watched.
                                String what = cause != null ? "blind, ".concat(cause) : "watched";
                                sb.append(Formats.startBuilder("  ", at, "  ", lasted, "  ").append(what).append("\n").toString());
                                ArrayList merged = wakeEpisode.mergedStretches;
                                int mergedCount = merged.size();
                                int position = 0;
                                Object found;
                                // Looks for the merged stretch that starts at the same instant as
                                // this raw stretch; a raw stretch folded into the middle of a
                                // merged one finds none and gets no context.
                                do {
                                    if (position >= mergedCount) {
                                        found = null;
                                        break;
                                    }
                                    found = merged.get(position);
                                    position++;
                                } while (((ElapsedSpan) found).startMs != elapsedSpan.startMs);
                                ElapsedSpan mergedSpan = (ElapsedSpan) found;
                                // Context is added only for blind stretches whose merged stretch
                                // lasts at least a minute: timeline events from 90 seconds before
                                // its start up to 1 ms before it, so for a start at 12:00:00 the
                                // window is 11:58:30 to 11:59:59.999.
                                if (mergedSpan != null && cause != null && mergedSpan.duration() >= 60000L) {
                                    long mergedStart = mergedSpan.startMs;
                                    String before = TimelineFormatter.formatEntries(events, mergedStart - 90000L, mergedStart - 1L, mergedStart, timeZone, 6);
                                    // An empty result adds no "just before" line.
                                    if (before.length() <= 0) {
                                        before = null;
                                    }
                                    if (before != null) {
                                        sb.append("      just before: " + before + "\n");
                                    }
                                }
                            }
                            // For example, 450 qualifying stretches print 400 lines and then a
                            // line for the 50 more.
                            if (longStretches.size() > 400) {
                                sb.append("  " + (longStretches.size() - 400) + " more stretches, counted above\n");
                            }
                            sb.append('\n');
                        }
                        String string = sb.toString();
                        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                        // The text goes to the report under the file name that the Each park
                        // header points to.
                        reportSection.appendOutput("parked-coverage.txt", string);
                        // The same events list is returned whether or not the file was written.
                        return events;
                    }
                    return events;
                }
                // Any kind outside 0 to 5 lands here: as in kind 3, the clip is deleted only when
                // its identity still matches, but through the EventStore's storage, and its .json
                // and .jpg side files are removed as well.
                default: {
                    Mapper identify = (Mapper) this.first;
                    File file = (File) this.second;
                    ClipIdentity identity = (ClipIdentity) this.fifth;
                    EventStore eventStore = (EventStore) this.fourth;
                    String name = (String) this.third;
                    boolean removed;
                    FileStore storage;
                    if (Intrinsics.areEqual(identify.apply(file), identity) && (storage = eventStore.storage).deleteFile(name)) {
                        List patterns = EventPatterns.METADATA_SUFFIXES;
                        // the clip's side files go with it
                        storage.deleteFile(Strings.removeSuffix(name, ".mp4").concat(".json"));
                        storage.deleteFile(Strings.removeSuffix(name, ".mp4").concat(".jpg"));
                        // The results of both side-file deletes are ignored, so removed reports
                        // only whether the clip itself was deleted.
                        removed = true;
                    } else {
                        removed = false;
                    }
                    return removed;
                }
            }
            // Reached only by kinds 1 and 2, which break out of the switch instead of returning.
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // Every Throwable, including the checked IOException from kind 4, leaves get() as the
            // same object without being wrapped.
            throw rethrow(th);
        }
    }

    // passes checked exceptions through call() unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so no cast check happens and the original
        // throwable is thrown; the RuntimeException return type only lets callers write throw
        // rethrow(th) so the compiler sees that branch end.
        throw (T) thrown;
    }
}
