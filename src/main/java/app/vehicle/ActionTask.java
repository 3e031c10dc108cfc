/*
 * Runs one small job per instance: the kind fixed at construction picks a branch of get(), which
 * casts target to the type that branch needs and acts on it. Most branches are single calls on the
 * target, such as closing, quitting, or reading a flag or preference. A few do more: a capped
 * retry backoff, a bounded wait on a WebView, a system-property write-and-verify, storage probes,
 * an update check and, the longest, a pass over timeline log entries that groups camera outages
 * into spans. Results come back as Object, with Unit.INSTANCE where a branch has nothing to
 * return. Both fields are final, so an instance never changes after construction.
 */
package app.vehicle;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaMetadataRetriever;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.brarobex.RecorderRecoveryService;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import app.bridge.CacheEntryProvider;
import app.bridge.RestingPropertyRef;
import app.call.Supplier;
import app.camera.PreviewSession;
import app.device.SettingsStore;
import app.device2.ParkedPowerSettings;
import app.device2.ReportBody;
import app.vehicle.ReportTask;
import app.device2.SystemPropertyProbe;
import app.device2.SystemPropertySetter;
import app.device2.SystemPropertyValue;
import app.device2.WakeHelper;
import app.dispatch.DelayedTrigger;
import app.dispatch.DownloadReceiver;
import app.dispatch.ShellWebView;
import app.dispatch.WorkerTask;
import app.events.EventMark;
import app.events.SentryMonitor;
import app.events.SurveillanceSettings;
import app.lang.Pair;
import kotlin.Unit;
import app.net.ApiHandler;
import app.recovery.RevivalSupport;
import app.functions.Intrinsics;
import app.functions.ObjectRef;
import app.report.LogEntry;
import app.report.LogPatterns;
import app.report.PendingValue;
import app.report.ReopenEntry;
import app.report.ReopenLogs;
import app.report.ReopenRule;
import app.report.StorageProbe;
import app.report.TimeSpan;
import app.report.TimelineIndex;
import kotlin.collections.CollectionsKt;
import app.strike.GroupList;
import app.strike.Joiner;
import app.strike.StrikeUtilsKt;
import app.text.Match;
import app.text.Numbers2;
import text.Pattern2;
import app.text.StringUtils;
import app.text.Strings;
import app.strike2.DataChannelSession;
import app.ui.ClipStreamer;
import app.update.ReleaseReply;
import app.update.UpdateSession;

import app.storage.CameraEntry;
import app.storage.ClipRecorder;
import app.storage.LocalStorage;
import app.storage.PathUtils;
import app.storage.StorageHelper;
import app.storage.StorageRegistry;
import app.storage.VolumeResolver;

/* Runs one of several small tasks, chosen by kind, against the given target. */
public final class ActionTask implements CacheEntryProvider {
    /**
     * Selects the branch get() runs, for the whole life of the instance.
     */
    public final int kind;
    /**
     * Each branch casts this to a different type, so a target that does not match its kind fails
     * with ClassCastException, which get() rethrows unchanged.
     */
    public final Object target;

    public ActionTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Branches with no result return Unit.INSTANCE, and any kind not listed, including negatives
     * and values above 24, runs the update check. Anything thrown, checked or not, leaves
     * unwrapped through sneakyThrow.
     */
    @Override
    public final Object get() {
        try {
            // Every case returns or throws, so none falls through to the next.
            switch (this.kind) {
                case 0:
                    // Binder calls can throw the checked RemoteException, which reaches the caller
                    // undeclared.
                    return ((IBinder) this.target).getInterfaceDescriptor();
                case 1:
                    ((WorkerTask) this.target).run();
                    return Unit.INSTANCE;
                case 2: {
                    DelayedTrigger delayedTrigger = (DelayedTrigger) this.target;
                    delayedTrigger.running = false;
                    // Exponential backoff: the pending run uses the current delay and the stored
                    // delay doubles for the next one, capped at 15000 ms. From 4000 this schedules
                    // 4000 and stores 8000; from 10000 it schedules 10000 and stores 15000, after
                    // which every retry waits 15000.
                    long delay = delayedTrigger.delayMillis;
                    long doubled = 2 * delay;
                    delayedTrigger.delayMillis = Math.min(doubled, 15000L);
                    delayedTrigger.scheduleDelayed(delay);
                    return Unit.INSTANCE;
                }
                case 3:
                    ((DownloadReceiver) this.target).close();
                    return Unit.INSTANCE;
                case 4: {
                    // A missing preference becomes the empty string, so callers always get a
                    // non-null String.
                    String string = ((SharedPreferences) ((ApiHandler) this.target).source).getString("sidebar", null);
                    if (string == null) {
                        string = "";
                    }
                    return string;
                }
                case 5: {
                    WebView webView = (WebView) this.target;
                    final ObjectRef objectRef = new ObjectRef();
                    // Starts as the text "null", so a run that never sets it gives the same value
                    // as a timeout.
                    objectRef.element = "null";
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    // The task runs on the WebView's own thread, where WebView calls belong, and
                    // shares the ref and the latch with this thread.
                    webView.post(new StartTimeoutTask(webView, objectRef, countDownLatch, 1));
                    // Waits at most 250 ms. On timeout the literal "null" is returned, and the
                    // posted task may still run later with its result unseen.
                    if (countDownLatch.await(250L, TimeUnit.MILLISECONDS)) {
                        return (String) objectRef.element;
                    }
                    return "null";
                }
                case 6: {
                    RecorderRecoveryService recorderRecoveryService = (RecorderRecoveryService) this.target;
                    return RevivalSupport.statusOf(recorderRecoveryService);
                }
                case 7:
                    // False when the key is absent.
                    return Boolean.valueOf(((SharedPreferences) this.target).getBoolean("enabled", false));
                case 8:
                    return Boolean.valueOf(((PreviewSession) this.target).stopped);
                case 9: {
                    RestingPropertyRef restingPropertyRef = (RestingPropertyRef) this.target;
                    // Counts as enabled only when the setting is on and the resting property reads
                    // false.
                    boolean enabled = SettingsStore.getBoolean("surveillance.enabled", false) && !restingPropertyRef.readResting();
                    // Mode and arm fall back to the defaults SurveillanceSettings gives for the
                    // same keys.
                    String mode = SettingsStore.getString("surveillance.mode", SurveillanceSettings.getDefault("surveillance.mode"));
                    String arm = SettingsStore.getString("surveillance.arm", SurveillanceSettings.getDefault("surveillance.arm"));
                    return new ParkedPowerSettings(mode, arm, enabled);
                }
                case 10: {
                    PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) this.target;
                    try {
                        // A false result becomes an IllegalStateException, but the finally block
                        // runs first.
                        if (!ReportBody.INSTANCE.releasePower()) {
                            throw new IllegalStateException("Could not release recorder recovery power");
                        }
                    } finally {
                        // Checked because releasing a lock that is not held throws. The lock is
                        // let go whether or not the power release worked, and its exception is not
                        // masked by a second one.
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 11:
                    ((HandlerThread) this.target).quitSafely();
                    return Unit.INSTANCE;
                case 12: {
                    ArrayList report = (ArrayList) this.target;
                    List list = WakeHelper.ADB_WIRELESS_PROPS;
                    ReportTask reportTask = new ReportTask(3);
                    // Text of the properties before any write, joined through a ReportTask
                    // transform, for the report line.
                    String before = Joiner.joinToString(list, null, null, null, reportTask, 31);
                    SystemPropertyProbe systemPropertyProbe = SystemPropertyProbe.INSTANCE;
                    SystemPropertySetter systemPropertySetter = SystemPropertySetter.INSTANCE;
                    boolean changed = false;
                    for (Pair pair : (List<Pair>) list) {
                        String key = (String) pair.first;
                        String value = (String) pair.second;
                        // Writes only a key whose current value differs, then reads it back.
                        // changed becomes true only when at least one write is confirmed by that
                        // read.
                        if (!Intrinsics.areEqual(systemPropertyProbe.read(key), value)) {
                            systemPropertySetter.write(key, value);
                            if (Intrinsics.areEqual(systemPropertyProbe.read(key), value)) {
                                changed = true;
                            }
                        }
                    }
                    // Read again after the writes, so the report shows what the system actually
                    // holds.
                    String after = Joiner.joinToString(WakeHelper.ADB_WIRELESS_PROPS, null, null, null, new ReportTask(4), 31);
                    // One line per call. If the text is the same before and after and no write was
                    // confirmed, the line ends ", unchanged (setting it was refused or already
                    // set)". If the text differs, it ends ", now" followed by the new text.
                    report.add("BYD network ADB " + before + (!after.equals(before) ? ", now " + after : ", unchanged" + (changed ? "" : " (setting it was refused or already set)")));
                    return Boolean.valueOf(changed);
                }
                case 13:
                    // The default -1 makes a missing setting count as off. The result is true only
                    // when the setting reads 1 and the adbd service property reads "stopped": adb
                    // is switched on but its daemon is not running.
                    if (Settings.Global.getInt((ContentResolver) this.target, "adb_enabled", -1) == 1) {
                        if (Intrinsics.areEqual(SystemPropertyValue.getProperty("init.svc.adbd"), "stopped")) {
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                case 14: {
                    Supplier supplier = (Supplier) this.target;
                    ShellWebView.waitForPaint(supplier);
                    return Unit.INSTANCE;
                }
                case 15:
                    ((DataChannelSession) this.target).abort();
                    return Unit.INSTANCE;
                case 16: {
                    AutoCloseable autoCloseable = (AutoCloseable) this.target;
                    if (autoCloseable instanceof AutoCloseable) {
                        autoCloseable.close();
                    } else if (autoCloseable instanceof ExecutorService) {
                        ExecutorService executorService = (ExecutorService) autoCloseable;
                        if (executorService != ForkJoinPool.commonPool()) {
                            boolean isTerminated = executorService.isTerminated();
                            if (!isTerminated) {
                                executorService.shutdown();
                                boolean interrupted = false;
                                while (!isTerminated) {
                                    try {
                                        isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException ignored) {
                                        if (!interrupted) {
                                            executorService.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }
                                if (interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else if (autoCloseable instanceof TypedArray) {
                        ((TypedArray) autoCloseable).recycle();
                    } else {
                        if (!(autoCloseable instanceof MediaMetadataRetriever)) {
                            throw new IllegalArgumentException();
                        }
                        ((MediaMetadataRetriever) autoCloseable).release();
                    }
                    return Unit.INSTANCE;
                }
                case 17:
                    return ((ClipRecorder) this.target).faststartAbort;
                case 18:
                    // The shell timeout sends KILL after 3 s, so a hung volume listing cannot hold
                    // this call.
                    return ((VolumeResolver) this.target).store.execute("timeout -s KILL 3 sm list-volumes all");
                case 19:
                    ((Socket) this.target).close();
                    return Unit.INSTANCE;
                case 20: {
                    // One snapshot supplies both the entry map and the timestamp, so both describe
                    // the same moment.
                    LruStore layers = ((LayerController) this.target).snapshot();
                    String locationKey = LayerController.storageLocation();
                    // Null when no entry is keyed by the storage location; the branch then returns
                    // null.
                    CameraEntry cameraEntry = (CameraEntry) ((Map) layers.store).get(locationKey);
                    PendingValue pending;
                    if (cameraEntry == null) {
                        pending = null;
                    } else {
                        File eventsDir = StrikeUtilsKt.eventsDir(cameraEntry);
                        RemoteHandler downloadTracker = StorageRegistry.defaultStorage;
                        // When there is no default storage, or it cannot resolve the events
                        // directory, a LocalStorage is built over that directory before probing.
                        if (downloadTracker == null || downloadTracker.resolveDirectory(eventsDir) == null) {
                            new LocalStorage(eventsDir);
                        }
                        long timestamp = layers.timestamp;
                        // The events listed as RecordedEvents, which the charge report counts.
                        pending = StorageProbe.tertiary.acquireEntry(eventsDir, timestamp);
                    }
                    return pending;
                }
                case 21:
                    // True when no surveillance state can be built.
                    return Boolean.valueOf(((ClipStreamer) this.target).buildSurveillanceState() == null);
                case 22: {
                    // Walks the timeline's log entries in order and groups camera outages into
                    // TimeSpans. A matching reopen rule opens a span; later entries add intervals,
                    // notes and counts to it; frames, a release timeout or the end of the log
                    // close it through ReopenLogs.recordReopen. current holds the open span or
                    // null. After each recordReopen call the local open is set to null, so the
                    // rest of that step sees no open span.
                    ArrayList events = ((TimelineIndex) this.target).events;
                    ArrayList spans = new ArrayList();
                    ObjectRef current = new ObjectRef();
                    LogEntry firstEntry = (LogEntry) Joiner.firstOrNull(events);
                    // The first step sees a zero gap because previousTime starts at the first
                    // entry's time. An empty list returns an empty span list.
                    long previousTime = firstEntry != null ? firstEntry.timestamp : 0L;
                    Iterator it = events.iterator();
                    long wakeTime = 0L;
                    // Car state carried from the last entry that stated it; null until one does.
                    Boolean carOn = null;
                    // Position of the entry in events, kept in step with the iterator because
                    // lastTimestampBefore searches by index.
                    int index = 0;
                    while (it.hasNext()) {
                        int nextIndex = index + 1;
                        LogEntry entry = (LogEntry) it.next();
                        String message = entry.message;
                        long time = entry.timestamp;
                        String tag = entry.tag;
                        Boolean entryCarOn;
                        // Only three tags can state whether the car is on. Each hash case confirms
                        // the tag with equals, so another tag with the same hash falls through to
                        // null.
                        switch (tag.hashCode()) {
                            case -1822080001:
                                if (tag.equals("Sentry")) {
                                    // Standing by until the car switches off means the car is on.
                                    // Starting surveillance, waiting for the doors to lock, or
                                    // lock state unavailable mean it is off.
                                    if (Intrinsics.areEqual(message, "Standing by until the car switches off")) {
                                        entryCarOn = Boolean.TRUE;
                                        break;
                                    } else if (Intrinsics.areEqual(message, "Starting surveillance") || Intrinsics.areEqual(message, "Standing by until the doors lock") || StringUtils.startsWith(message, "Lock state unavailable", false)) {
                                        entryCarOn = Boolean.FALSE;
                                        break;
                                    }
                                }
                                entryCarOn = null;
                                break;
                            case 64609:
                                if (tag.equals("ACC")) {
                                    // A message that begins with "the car switched on" or is
                                    // exactly "the car is on" means on. The matching off forms
                                    // mean off. Any other message states nothing.
                                    if (!StringUtils.startsWith(message, "the car switched on", false) && !message.equals("the car is on")) {
                                        if (!StringUtils.startsWith(message, "the car switched off", false) && !message.equals("the car is off")) {
                                            entryCarOn = null;
                                            break;
                                        }
                                        entryCarOn = Boolean.FALSE;
                                        break;
                                    } else {
                                        entryCarOn = Boolean.TRUE;
                                        break;
                                    }
                                }
                                entryCarOn = null;
                                break;
                            case 2039480996:
                                if (tag.equals("Daemon") && StringUtils.startsWith(message, "the car is on in P", false)) {
                                    entryCarOn = Boolean.TRUE;
                                    break;
                                }
                                entryCarOn = null;
                                break;
                            default:
                                entryCarOn = null;
                                break;
                        }
                        // Entries that state nothing inherit the previous state, so a span opened
                        // later records the last known car state.
                        if (entryCarOn == null) {
                            entryCarOn = carOn;
                        }
                        Object open = current.element;
                        TimeSpan timeSpan = (TimeSpan) open;
                        if (timeSpan != null) {
                            ArrayList starts = timeSpan.starts;
                            if (starts != null) {
                                ReopenEntry lastStart = (ReopenEntry) Joiner.lastOrNull(starts);
                                if (lastStart != null) {
                                    // A start with frames (frameCount above 0) that is more than
                                    // 30000 ms old closes the span as recovered at that start. A
                                    // start marked -1 by a reopen rule, or one with 0 frames,
                                    // keeps the span open. Example: a start at 10000 with 40
                                    // frames closes the span at the first entry after 40000.
                                    if (lastStart.frameCount <= 0 || time - lastStart.timeMs <= 30000L) {
                                        lastStart = null;
                                    }
                                    if (lastStart != null) {
                                        Intrinsics.checkNotNull(open);
                                        ReopenLogs.recordReopen(spans, current, (TimeSpan) open, lastStart.timeMs, "frames back within 5s of that open", true);
                                        open = null;
                                    }
                                }
                            }
                        }
                        // A gap of 30000 ms or more between consecutive entries marks this entry
                        // as the wake point for the sleep accounting below.
                        long gap = time - previousTime;
                        if (gap >= 30000L) {
                            wakeTime = time;
                        }
                        TimeSpan openSpan = (TimeSpan) open;
                        if (openSpan != null) {
                            TimeSpan spanToExtend = null;
                            // The quiet gap counts toward the open span only when it reaches the
                            // span's minimum. That minimum stays Long.MAX_VALUE unless a reopen
                            // delay was parsed, so by default no gap is added.
                            if (gap >= openSpan.minimum) {
                                spanToExtend = openSpan;
                            }
                            if (spanToExtend != null) {
                                spanToExtend.addInterval(previousTime, time);
                            }
                        }
                        if (tag.equals("Daemon")) {
                            Number sleepDuration = LogPatterns.parseSleepDuration(message);
                            if (sleepDuration != null) {
                                long longValue = sleepDuration.longValue();
                                // The sleep is taken to end at the last wake point, or at this
                                // entry if it came more than 5000 ms after waking. Example: with a
                                // wake at 100000, an entry at 103000 reporting 60000 ms asleep
                                // adds 40000..100000; the same entry at 110000 adds 50000..110000.
                                long sleepEnd = wakeTime;
                                if (time - wakeTime > 5000L) {
                                    sleepEnd = time;
                                }
                                TimeSpan sleepSpan;
                                // With no open span, the sleep goes to the last filed span, but
                                // only if that span ends at or after the sleep's end.
                                if (openSpan == null) {
                                    sleepSpan = (TimeSpan) Joiner.lastOrNull(spans);
                                    if (sleepSpan == null || sleepSpan.end < sleepEnd) {
                                        sleepSpan = null;
                                    }
                                } else {
                                    sleepSpan = openSpan;
                                }
                                if (sleepSpan != null) {
                                    sleepSpan.addInterval(sleepEnd - longValue, sleepEnd);
                                }
                            }
                            if (openSpan != null) {
                                Number bootTime = LogPatterns.bootTimeOf(entry);
                                if (bootTime != null) {
                                    // A boot time at or before the span's start is ignored.
                                    // Otherwise the span gains the interval from the timestamp
                                    // lastTimestampBefore finds for this index and boot time, up
                                    // to the boot time.
                                    if (bootTime.longValue() <= openSpan.start) {
                                        bootTime = null;
                                    }
                                    if (bootTime != null) {
                                        long bootMs = bootTime.longValue();
                                        Number lastTimestampBefore = LogPatterns.lastTimestampBefore(events, index, bootMs);
                                        if (lastTimestampBefore != null) {
                                            openSpan.addInterval(lastTimestampBefore.longValue(), bootMs);
                                        }
                                    }
                                }
                            }
                        }
                        // Takes the first rule whose tag equals the entry's and whose pattern
                        // matches the message, so the order of ReopenLogs.rules decides ties.
                        Iterator ruleIterator = ReopenLogs.rules.iterator();
                        Object found;
                        while (true) {
                            if (!ruleIterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = ruleIterator.next();
                            ReopenRule reopenRule = (ReopenRule) found;
                            if (reopenRule.tag.equals(tag) && reopenRule.pattern.containsMatchIn(message)) {
                                break;
                            }
                        }
                        ReopenRule rule = (ReopenRule) found;
                        // noOpen drives two steps: closing a long-released span just below, and
                        // adding a new start to an open span further down.
                        boolean noOpen = tag.equals("Daemon") && ReopenLogs.noOpenStripPattern.containsMatchIn(message);
                        Long releasedAt = openSpan != null ? openSpan.lastAt : null;
                        if (open != null && noOpen && releasedAt != null) {
                            TimeSpan letGo = (TimeSpan) open;
                            // Closes as not back only when nothing is reopening and more than
                            // 180000 ms have passed since the recorded release. Example: released
                            // at 50000, an entry at 240000 closes the span at 50000.
                            if (!letGo.reopening && time - releasedAt > 180000L) {
                                ReopenLogs.recordReopen(spans, current, letGo, releasedAt, "not back before the camera was let go", false);
                                open = null;
                            }
                        }
                        TimeSpan span = (TimeSpan) open;
                        if (span == null) {
                            // With no span open and no rule matched, the step only advances its
                            // state. continue skips the shared tail, so these updates are repeated
                            // here.
                            if (rule == null) {
                                previousTime = time;
                                carOn = entryCarOn;
                                index = nextIndex;
                                continue;
                            }
                            Match waitMatch = ReopenLogs.quietPattern.find(message);
                            if (waitMatch == null) {
                                waitMatch = ReopenLogs.noFramesPattern.find(message);
                            }
                            long waitMs;
                            String seconds;
                            Long parsedSeconds;
                            // Group 1 of the first matching wait pattern is read as seconds. An
                            // absent or non-numeric group gives a wait of 0.
                            if (waitMatch != null && (seconds = (String) ((GroupList) waitMatch.groupValues()).get(1)) != null
                                    && (parsedSeconds = Numbers2.toLongOrNull(seconds)) != null) {
                                waitMs = parsedSeconds * 1000;
                            } else {
                                waitMs = 0L;
                            }
                            TimeSpan lastSpan = (TimeSpan) Joiner.lastOrNull(spans);
                            // Backdates the span by the wait, but never to before the last span's
                            // end. Example: at 100000 with a 20 s wait the start is 80000; if the
                            // last span ended at 90000, the start is 90000.
                            long start = Math.max(time - waitMs, lastSpan != null ? lastSpan.end : Long.MIN_VALUE);
                            // The 10000 ms limit decides between reopening the last span and
                            // starting a fresh one. A reopened span's last start is relabelled and
                            // its frame count set to -1, so the frame check at the top of the loop
                            // leaves it open.
                            if (lastSpan != null && lastSpan.closed && start - lastSpan.end < 10000L) {
                                // Folds this reopen into the span that just ended.
                                spans.remove(spans.size() - 1);
                                ReopenEntry lastStart = (ReopenEntry) Joiner.lastOrNull(lastSpan.starts);
                                if (lastStart != null) {
                                    lastStart.note = "frames, then ".concat(rule.note);
                                    lastStart.frameCount = -1;
                                }
                                lastSpan.closed = false;
                            } else {
                                lastSpan = new TimeSpan(start, rule.title, entryCarOn);
                            }
                            lastSpan.wakesHeadUnit = Strings.contains(message, "when the head unit wakes", false);
                            Long reopenDelay = ReopenLogs.reopenDelayFor(message);
                            // Without a parsed reopen delay the minimum is Long.MAX_VALUE, which
                            // turns off the gap check above for this span.
                            lastSpan.minimum = reopenDelay != null ? reopenDelay.longValue() : Long.MAX_VALUE;
                            current.element = lastSpan;
                            carOn = entryCarOn;
                            index = nextIndex;
                            previousTime = time;
                        } else {
                            ArrayList starts = span.starts;
                            if (tag.equals("Daemon")) {
                                // Inside an open span, a Daemon message can still change the
                                // minimum; when no delay is found, the minimum stays as it was.
                                Number reopenDelay = ReopenLogs.reopenDelayFor(message);
                                if (reopenDelay != null) {
                                    span.minimum = reopenDelay.longValue();
                                }
                            }
                            // A labelled block, so the frame check can leave early with break and
                            // still reach the shared state updates.
                            handled: {
                                if (rule != null) {
                                    span.lastAt = null;
                                    span.reopening = true;
                                    span.wakesHeadUnit = Strings.contains(message, "when the head unit wakes", false);
                                    ReopenEntry lastStart = (ReopenEntry) Joiner.lastOrNull(starts);
                                    if (lastStart != null) {
                                        // The rule's note replaces the last start's note only when
                                        // that note is empty or its frame count is not negative.
                                        // The count then becomes -1, so a note already set by an
                                        // earlier rule stays.
                                        if (lastStart.note.length() == 0 || lastStart.frameCount >= 0) {
                                            lastStart.note = rule.note;
                                        }
                                        lastStart.frameCount = -1;
                                    }
                                } else if (noOpen) {
                                    span.lastAt = null;
                                    span.reopening = false;
                                    ReopenEntry lastStart = (ReopenEntry) Joiner.lastOrNull(starts);
                                    if (lastStart != null) {
                                        // The previous start gets "no frames reported" only if it
                                        // has no note yet. A new start is then added at this time,
                                        // taking the span's head-unit flag, which is then cleared.
                                        if (lastStart.note.length() != 0) {
                                            lastStart = null;
                                        }
                                        if (lastStart != null) {
                                            lastStart.note = "no frames reported";
                                        }
                                    }
                                    boolean wakesHeadUnit = span.wakesHeadUnit;
                                    starts.add(new ReopenEntry(time, wakesHeadUnit));
                                    span.wakesHeadUnit = false;
                                } else if (tag.equals("Daemon") && StringUtils.startsWith(message, "BYD's camera service did not come back within", false)) {
                                    // Keeps the text after the first ';', or the whole message
                                    // when there is none.
                                    span.note = Strings.substringAfter(message, ';', message);
                                } else {
                                    Pattern2 framePattern;
                                    if (tag.equals("Camera") && (framePattern = ReopenLogs.diLinkFramePattern).containsMatchIn(message)) {
                                        ReopenEntry lastStart = (ReopenEntry) Joiner.lastOrNull(starts);
                                        if (lastStart != null) {
                                            Match frameMatch = framePattern.find(message);
                                            Intrinsics.checkNotNull(frameMatch);
                                            // Every group after the whole match is a frame count,
                                            // and a group that does not parse counts as 0.
                                            // Example: groups "30" and "12" give the note "frames
                                            // 30/12" and a frame count of 42.
                                            Iterable counts = CollectionsKt.drop(frameMatch.groupValues(), 1);
                                            ArrayList frameCounts = new ArrayList(CollectionsKt.collectionSizeOrDefault(counts, 10));
                                            for (String count : (Iterable<String>) counts) {
                                                Integer parsedCount = Numbers2.toIntOrNull(count);
                                                frameCounts.add(Integer.valueOf(parsedCount != null ? parsedCount.intValue() : 0));
                                            }
                                            String note;
                                            // A total of 0 gives "no frames", and the span stays
                                            // open because each count is below 25.
                                            if ((lastStart.frameCount = Joiner.sum(frameCounts)) == 0) {
                                                note = "no frames";
                                            } else {
                                                note = "frames " + Joiner.joinToString(frameCounts, "/", null, null, null, 62);
                                            }
                                            Intrinsics.checkNotNullParameter(note, "<set-?>");
                                            lastStart.note = note;
                                            if (!frameCounts.isEmpty()) {
                                                // Any stream under 25 frames keeps the span open.
                                                int size = frameCounts.size();
                                                int i = 0;
                                                while (i < size) {
                                                    Object frameCount = frameCounts.get(i);
                                                    i++;
                                                    if (((Number) frameCount).intValue() < 25) {
                                                        break handled;
                                                    }
                                                }
                                                // Reached only when every count is 25 or more; the
                                                // span closes as recovered at the last start's time.
                                                ReopenLogs.recordReopen(spans, current, span, lastStart.timeMs, "frames back within 5s of that open", true);
                                            } else {
                                                // A match with no count groups also closes the span
                                                // at the last start.
                                                ReopenLogs.recordReopen(spans, current, span, lastStart.timeMs, "frames back within 5s of that open", true);
                                            }
                                        }
                                    } else if (tag.equals("FrameBus") && ReopenLogs.firstFramePattern.containsMatchIn(message) || ((tag.equals("Sentry") && Intrinsics.areEqual(message, "detector has a frame")) || (tag.equals("Daemon") && StringUtils.startsWith(message, "the camera's stream is back", false)))) {
                                        ReopenLogs.recordReopen(spans, current, span, entry.timestamp, "first frame back", true);
                                    } else if (tag.equals("Daemon") && Intrinsics.areEqual(message, "camera released, nothing is watching")) {
                                        // Only the first release time is kept, and reopening is
                                        // cleared, so the 180000 ms check above can close the span
                                        // later.
                                        if (span.lastAt == null) {
                                            span.lastAt = Long.valueOf(time);
                                        }
                                        span.reopening = false;
                                    } else if (tag.equals("Daemon") && ReopenLogs.reopenWaitPattern.containsMatchIn(message)) {
                                        span.reopening = true;
                                    } else if (tag.equals("Daemon") && ReopenLogs.startedUidPattern.containsMatchIn(message)) {
                                        // Counts starts. If no release time is set, it becomes the
                                        // previous entry's time.
                                        span.count++;
                                        if (span.lastAt == null) {
                                            span.lastAt = Long.valueOf(previousTime);
                                        }
                                        span.reopening = false;
                                    }
                                }
                            }
                            // Shared tail for every step with an open span: records this entry as
                            // the previous one and carries the car state forward.
                            previousTime = time;
                            index = nextIndex;
                            carOn = entryCarOn;
                        }
                    }
                    // A span still open at the end is closed by one of three rules. It closes at
                    // its last start if that start had frames, or at its release if nothing is
                    // reopening. Otherwise it closes at the last entry's time as still out.
                    TimeSpan lastOpen = (TimeSpan) current.element;
                    if (lastOpen != null) {
                        Long releasedAt = lastOpen.lastAt;
                        ReopenEntry lastStart = (ReopenEntry) Joiner.lastOrNull(lastOpen.starts);
                        if (lastStart == null || lastStart.frameCount <= 0) {
                            lastStart = null;
                        }
                        if (lastStart != null) {
                            ReopenLogs.recordReopen(spans, current, lastOpen, lastStart.timeMs, "frames back within 5s of that open", true);
                        } else if (releasedAt != null && !lastOpen.reopening) {
                            ReopenLogs.recordReopen(spans, current, lastOpen, releasedAt, "not back before the camera was let go", false);
                        } else {
                            ReopenLogs.recordReopen(spans, current, lastOpen, previousTime, "still out when the log ends", false);
                        }
                    }
                    return spans;
                }
                case 23:
                    ((SentryMonitor) this.target).events.add(new EventMark(System.currentTimeMillis(), "deterrent-off", null, 12));
                    return Unit.INSTANCE;
                case 24: {
                    // Kind 20's counterpart for the recording volume: its clips, or null with no such volume.
                    LruStore volumes = ((LayerController) this.target).snapshot();
                    // Looked up by the current storage id, not by the storage location kind 20
                    // uses.
                    CameraEntry card = (CameraEntry) ((Map) volumes.store).get(StorageHelper.currentStorageId());
                    return card == null ? null : StorageProbe.primary.acquireEntry(PathUtils.clipDirectory(card), volumes.timestamp);
                }
                default: {
                    UpdateSession updateSession = (UpdateSession) this.target;
                    // Listeners are notified before the fetch and again after the result is
                    // stored.
                    updateSession.notifyListeners();
                    // The fetch gets the stored etag and release and runs outside the session
                    // lock, which is held only while the fields change.
                    ReleaseReply releaseReply = (ReleaseReply) updateSession.releaseSource.fetch(updateSession.etag, updateSession.release);
                    synchronized (updateSession) {
                        // A different release drops any download progress: the downloaded flag is
                        // cleared and the byte count reset to 0.
                        if (!Intrinsics.areEqual(releaseReply.release, updateSession.release)) {
                            updateSession.downloaded = false;
                            updateSession.downloadedBytes = 0L;
                        }
                        updateSession.release = releaseReply.release;
                        updateSession.etag = releaseReply.etag;
                        updateSession.checkedAt = ((Number) updateSession.clock.call()).longValue();
                        // Set when the reply carries no release, cleared otherwise.
                        updateSession.statusMessage = updateSession.release == null ? "No published release with Strike.apk" : "";
                        updateSession.notifyListeners();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns. The RuntimeException return type only lets the call site be written as
        // throw sneakyThrow(...), and the cast to T is erased, so nothing is checked at run time.
        throw (T) thrown;
    }
}
