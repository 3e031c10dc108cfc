/*
 * Runs one of many long-lived or one-shot daemon tasks on whatever thread executes it, chosen by
 * the integer given at construction. These are watchdogs, a looper for power events, a
 * mounted-card loop, periodic storage and Wi-Fi checks, a start-up record, shutdown and kill
 * paths, two loopback socket servers, the main camera loop a() and the orderly exit b(). The tasks
 * share state only through CameraDaemon's static fields. The enabled flag ends each loop. The
 * loopBeat and lastActivity stamps written by a() are read by the watchdog in task 2. The
 * card-watchdog wake slot lets a() cut short the wait in task 4. Shutdown paths must clear enabled
 * before joining loopThread and only then stop recording, and any exception, checked or not,
 * leaves run() through rethrow.
 */
package org.webrtc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.call.BooleanSetter;

import app.camera.BackendType;
import app.camera.CameraConfig;
import app.camera.CameraController;
import app.camera.CameraHealth;
import app.camera.CameraProfile;
import app.camera.CameraRetryGate;
import app.camera.CameraState;
import app.camera.FlipController;
import app.camera.FrameBus;
import app.camera.PersistedState;
import app.camera.PowerState;
import app.camera.ClipSourceFactory;
import app.camera.StreamSession;
import app.camera.TurnCamera;

import com.brarobex.daemon.CameraDaemon;
import com.brarobex.server.DashboardControl;

import d0.g_2;

import app.device2.AppContext;
import app.device2.CabinAudioReader;
import app.device2.CameraProcesses;
import app.device2.CameraRecovery;
import app.device2.CardWatchdog;
import app.device2.CarPowerTracker;
import app.device2.DaemonAction;
import app.device2.ElapsedRealtimeClock4;
import app.device2.ElapsedRealtimeTimer;
import app.device2.LockFile;
import app.device2.Notifications;
import app.device2.PowerStateWatcher;
import app.device2.RecordMode;
import app.device2.RelayServer;
import app.device2.ReportBody;
import app.device2.SavedRecord;
import app.device2.SocketServer;
import app.device.StateSupplier;
import app.device2.Target;
import app.device2.ThrottleState;
import app.device2.TraceLog;
import app.device2.UptimeClock3;
import app.device2.WifiStateTracker;
import app.device2.WifiTraceLogger;

import app.dispatch.PageTask;

import app.events.EventSession;
import app.events.RedScreen;

import app.net.ApiHandler;

import profile.ProfileParser;

import r0.h_2;

import app.device.SettingsStore;

import app.storage.ClipRecorder;
import app.storage.ClipTrigger;
import app.storage.RecordingSettings;
import app.storage.StorageCardsKt;
import app.storage.StorageJanitor;
import app.storage.StreamAction;
import app.storage.ActiveClip;
import app.storage.VideoEncoder;

import t.m2;

import text.LogText;

import app.vehicle.AccessHolder;
import app.vehicle.VehicleStatus;

import x0.s_2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance runs one task, selected by b_3; an id with no case of its own falls to the default
 * branch, which exits the JVM with status 0.
 */
public final class c_2 implements Runnable {
    /**
     * Task selector read only by the switch in run(); it is final, so one instance always runs the
     * same task.
     */
    public final int b_3;

    public c_2(int taskId) {
        this.b_3 = taskId;
    }

    /**
     * The body is wrapped in a single try so that InterruptedException, IOException and
     * JSONException thrown by the tasks can escape run(), which may not declare them.
     */
    @Override
    public final void run() {
        try {
            switch (this.b_3) {
                case 0: {
                    // Tasks 0 and 1 each make one static call on an EGL connection class and
                    // return.
                    EglBase10Impl.EglConnection.a();
                    return;
                }
                case 1: {
                    EglBase14Impl.EglConnection.b();
                    return;
                }
                case 2: {
                    // Fails the daemon when the camera loop stops responding or a recording produces no video.
                    CameraDaemon daemon = CameraDaemon.INSTANCE;
                    // Holds the last encoder output stamp seen, not a loop iteration, so a later
                    // differing value means the encoder has produced new output.
                    long lastControlIteration = 0;
                    // Uptime in milliseconds when video progress was last observed, or when the
                    // current normal stretch began; despite the name it is not in seconds.
                    long previousSavingSeconds = 0;
                    // Becomes true on the first normal tick of a stretch, so the progress clock
                    // starts at that tick rather than at an old value.
                    boolean savingSeen = false;
                    // Set once encoder output has advanced in the current normal stretch; it
                    // tightens the loop-beat limit to 60 s and the no-video limit to 90 s.
                    boolean abandoned = false;
                    // Checks once a second for as long as the daemon is enabled; the task ends
                    // after the first failure it reports.
                    while (CameraDaemon.enabled) {
                        Thread.sleep(1000);
                        // Checked again after the sleep so that a shutdown during the second does
                        // not get judged against a loop that has stopped on purpose.
                        if (!CameraDaemon.enabled) {
                            break;
                        }
                        // Only a stretch where recording is wanted, the panoramic camera is not
                        // paused and car power is either unwatched or not blocking is judged on
                        // video progress.
                        boolean normal =
                                CameraDaemon.wantsRecording &&
                                !CameraDaemon.camera.isPanoramicPaused() &&
                                (!CameraDaemon.watchCarPower || CameraDaemon.cameraHealth().blockReason() == null);
                        // Uptime stamp written at the top of each pass of a(), so its age shows
                        // how long the camera loop has gone without starting a new pass.
                        long control = CameraDaemon.loopBeat;
                        ClipRecorder clip = CameraDaemon.clipRecorder;
                        VideoEncoder encoder;
                        long saving;
                        // With no recorder or no active encoder the saving stamp is 0, which never
                        // counts as progress below.
                        if (clip != null && (encoder = clip.activeEncoder) != null) {
                            saving = encoder.lastOutputMs;
                        } else {
                            saving = 0;
                        }
                        // Uses uptimeMillis to match loopBeat, which a() also takes from
                        // uptimeMillis, so the age computed here is in one clock.
                        long now = SystemClock.uptimeMillis();
                        // Starts as the loop-stall reason; each branch below clears it when the
                        // checks pass, so a stale loop beat keeps this text.
                        String reason = "recording control stopped responding";
                        // Allowed gap without new video: 120 s while no output has been seen, cut
                        // to 90 s after the first output.
                        long recovering = 120000;
                        // Outside a normal stretch only the loop beat is checked, against 120 s,
                        // and all progress tracking is reset so the next normal stretch starts
                        // fresh.
                        if (!normal) {
                            if (now - control < 120000) {
                                reason = null;
                            }
                            lastControlIteration = 0;
                            savingSeen = false;
                            abandoned = false;
                        } else {
                            if (!savingSeen) {
                                savingSeen = true;
                                previousSavingSeconds = now;
                            }
                            // A positive stamp that differs from the last one seen is new output:
                            // it is remembered, abandoned is set and the progress clock restarts
                            // at now.
                            if (saving > 0 && saving != lastControlIteration) {
                                lastControlIteration = saving;
                                abandoned = true;
                                previousSavingSeconds = now;
                            }
                            // Example: with output already seen and the loop beat 70 s old, the 60
                            // s limit fails and the stall reason stands, though 120 s would have
                            // passed.
                            if (now - control < (abandoned ? 60000 : 120000)) {
                                if (abandoned) {
                                    recovering = 90000;
                                }
                                // Example: output last advanced at uptime 1 000 000 ms; at 1 091
                                // 000 ms the gap of 91 000 reaches the 90 000 limit and the
                                // no-video reason is used. Without any output the limit is 120 s
                                // from the first normal tick.
                                if (now - previousSavingSeconds >= recovering) {
                                    reason = "recording recovery produced no video";
                                } else {
                                    reason = null;
                                }
                            }
                        }
                        // fail is called once and the loop ends, so this watchdog does not report
                        // again in the same run.
                        if (reason != null) {
                            CameraDaemon.fail(reason);
                            break;
                        }
                        // Second duty of each tick: set the stuck indicator when the loop should
                        // be producing activity but has not for 10 s.
                        ThrottleState stuck = CameraDaemon.stuckIndicator;
                        boolean watching;
                        // The labelled block yields watching true when driving recording is
                        // expected (recording enabled, ignition known on, clips directory
                        // present), otherwise when surveillance is on with an events directory,
                        // and false while the panoramic camera is paused or a watched car-power
                        // hold is in place.
                        check: {
                            if (!CameraDaemon.camera.isPanoramicPaused()
                                    && (!CameraDaemon.watchCarPower || !CameraDaemon.cameraHealth().isHeld())) {
                                if (CameraDaemon.recordingEnabled) {
                                    VehicleStatus state = CameraDaemon.vehicleState.getRecentState();
                                    // A missing vehicle state counts as ignition off, so driving
                                    // recording is not expected.
                                    if ((state != null ? h_2.a(state.ignitionOn, Boolean.TRUE) : false)
                                            && CameraDaemon.directory("storage.clipsDir") != null) {
                                        watching = true;
                                        break check;
                                    }
                                }
                                watching = CameraDaemon.surveillanceMode != RecordMode.OFF
                                        && CameraDaemon.directory("surveillance.eventsDir") != null;
                            } else {
                                watching = false;
                            }
                        }
                        // lastActivity is moved forward by a() only when a warning or notification
                        // is ready, so the indicator turns on after 10 s without one while
                        // watching, and off as soon as watching stops.
                        stuck.updateState(watching && SystemClock.uptimeMillis() - CameraDaemon.lastActivity > 10000);
                    }
                    return;
                }
                case 3: {
                    // Runs a looper for the power state watcher.
                    CameraDaemon daemon = CameraDaemon.INSTANCE;
                    // prepare must run before myLooper and the Handler, which bind to this
                    // thread's looper; the posted watcher runs once loop starts.
                    Looper.prepare();
                    Looper looper = Looper.myLooper();
                    Handler handler = new Handler(looper);
                    handler.post(new PowerStateWatcher(looper, handler));
                    // loop blocks until the looper quits, so this task keeps its thread for that
                    // long.
                    Looper.loop();
                    return;
                }
                case 4: {
                    // Watches the mounted cards while a background thread handles transfers.
                    CardWatchdog watchdog = CameraDaemon.cardWatchdog;
                    // The StateSupplier built here goes only to the transfer task.
                    StateSupplier recorder = new StateSupplier(1);

                    // The transfer thread is a daemon thread, so it does not keep the JVM alive,
                    // and the finally below interrupts it when this loop ends or throws.
                    Thread transfer = new Thread(new PageTask(watchdog, recorder), "card-transfer");
                    transfer.setDaemon(true);
                    transfer.start();
                    try {
                        boolean wroteChange = false;
                        while (CameraDaemon.enabled) {
                            // The value from mountedCards is used as an Iterable of File; an empty
                            // result leaves nothing to group, and every per-card table is then
                            // pruned to empty.
                            Iterable mounted = (Iterable) watchdog.mountedCards.a();
                            LinkedHashMap byPath = new LinkedHashMap();
                            Iterator mountedIdentities = mounted.iterator();
                            while (mountedIdentities.hasNext()) {
                                Object card = mountedIdentities.next();
                                // Cards are grouped by normalized path, so several File entries
                                // for one card share one identity and one wait computation; the
                                // LinkedHashMap keeps first-seen order.
                                String identity =
                                        CardWatchdog.normalizedPath((File) card);
                                List grouped = (List) byPath.get(identity);
                                if (grouped == null) {
                                    grouped = new ArrayList();
                                    byPath.put(identity, grouped);
                                }
                                grouped.add(card);
                            }
                            ArrayList identities = new ArrayList();
                            for (Object identity : byPath.keySet()) {
                                // A null identity is left out of the live set and skipped when
                                // computing waits, though its group stays in byPath.
                                if (identity != null) {
                                    identities.add(identity);
                                }
                            }
                            Set live = e0.m_2.m0(identities);
                            // State kept for cards no longer mounted is dropped from every
                            // per-card table, so a card mounted again does not inherit old
                            // verification, retry, warning or mount-time entries.
                            watchdog.verified.retainAll(live);
                            watchdog.recovering.retainAll(live);
                            watchdog.retryStates.keySet().retainAll(live);
                            watchdog.warned.retainAll(live);
                            watchdog.mountTimes.keySet().retainAll(live);
                            // Only the mount table is pruned under watchdog.lock.
                            synchronized (watchdog.lock) {
                                watchdog.mountTable.pruneKeys(live);
                            }
                            // The wait starts at 10 s and each live card may only shorten it; with
                            // no live cards the loop waits the full 10 s.
                            long delay = 10000;
                            Iterator entries = byPath.entrySet().iterator();
                            while (entries.hasNext()) {
                                Map.Entry byIdentity = (Map.Entry) entries.next();
                                String identity = (String) byIdentity.getKey();
                                List cards = (List) byIdentity.getValue();
                                if (identity != null) {
                                    // wroteChange tells each card whether the previous wait ended
                                    // on a wake-up rather than a timeout.
                                    delay =
                                            Math.min(
                                                    delay,
                                                    watchdog.getWaitMillis(
                                                            identity, cards, wroteChange));
                                }
                            }
                            // poll blocks for up to delay; an item offered into wakeSlot, for
                            // example by a() while a recorder waits for storage, ends the wait
                            // early and sets wroteChange for the next pass, while a timeout yields
                            // null and false.
                            wroteChange = watchdog.wakeSlot.poll(delay, TimeUnit.MILLISECONDS) != null;
                        }
                    } finally {
                        transfer.interrupt();
                    }
                    return;
                }
                case 5: {
                    // Periodic storage and Wi-Fi checks.
                    while (CameraDaemon.enabled) {
                        // Each of the four checks has its own try, so a RuntimeException in one is
                        // logged as a warning and the others and the loop still run; other
                        // throwables end the task.
                        try {
                            CameraDaemon.storageMonitor.syncStorage();
                        } catch (RuntimeException error) {
                            String text = LogText.concatChecked("Could not check the driver's storage: ",
                                    error.getMessage(), "message");
                            System.out.println(LogText.stampTagged(System.currentTimeMillis(), " warn Daemon ", text));
                            System.out.flush();
                        }
                        try {
                            CameraDaemon.heldClips.relocate();
                        } catch (RuntimeException error) {
                            String text = LogText.concatChecked(
                                    "Could not move clips held for a card into internal storage: ",
                                    error.getMessage(), "message");
                            System.out.println(LogText.stampTagged(System.currentTimeMillis(), " warn Daemon ", text));
                            System.out.flush();
                        }
                        try {
                            TraceLog storage = CameraDaemon.storageTrace;
                            VehicleStatus state = CameraDaemon.vehicleState.getRecentState();
                            // Ignition is passed as null when no recent vehicle state exists.
                            storage.checkSnapshot(state != null ? state.ignitionOn : null);
                        } catch (RuntimeException error) {
                            String text = LogText.concatChecked(
                                    "Could not read the car's storage state for the storage trace: ",
                                    error.getMessage(), "message");
                            System.out.println(LogText.stampTagged(System.currentTimeMillis(), " warn Daemon ", text));
                            System.out.flush();
                        }
                        try {
                            WifiTraceLogger wifiTrace = CameraDaemon.wifiTrace;
                            VehicleStatus recent = CameraDaemon.vehicleState.getRecentState();
                            wifiTrace.logStrike(recent != null ? recent.ignitionOn : null);
                        } catch (RuntimeException error) {
                            String text = LogText.concatChecked("Could not read the car's Wi-Fi for the Wi-Fi trace: ",
                                    error.getMessage(), "message");
                            System.out.println(LogText.stampTagged(System.currentTimeMillis(), " warn Daemon ", text));
                            System.out.flush();
                        }
                        // The checks repeat every 10 s; the enabled flag is read only before each
                        // round, so shutdown can wait out one sleep.
                        Thread.sleep(10000);
                    }
                    return;
                }
                case 6: {
                    // Logs updates and restarts since the last run, then saves this run's record.
                    CameraDaemon daemon = CameraDaemon.INSTANCE;
                    String version;
                    try {
                        Context reader = AppContext.current();
                        PackageManager packageManager;
                        PackageInfo packageInfo;
                        // A missing context, package manager or package info leaves version null,
                        // which becomes empty; any exception, such as a package that is not
                        // installed, also yields an empty version.
                        if (reader != null && (packageManager = reader.getPackageManager()) != null
                                && (packageInfo = packageManager.getPackageInfo("com.brarobex", 0)) != null) {
                            version = packageInfo.versionName;
                        } else {
                            version = null;
                        }
                        if (version == null) {
                            version = "";
                        }
                    }
                    catch (Exception e) {
                        version = "";
                    }
                    // A missing process id leaves systemServerStart null, which turns off the
                    // Android-restart check below.
                    Number system = CameraProcesses.findProcessId("system_server");
                    Long systemServerStart;
                    if (system != null) {
                        int pid = system.intValue();
                        File process = new File("/proc");
                        try {
                            // The process's stat record under /proc is parsed, and the chosen
                            // field is kept as a Long that is saved and compared with the next
                            // run's value.
                            File file = new File(process, pid + "/stat");
                            String text = n0.c_2.v(file, x0.a_2.a);
                            String afterCommand = x0.l_2.n0(x0.l_2.i0(text, ')')).toString();
                            String token = (String) e0.m_2.Q(
                                    x0.l_2.b0(afterCommand, new char[]{' '}, 0, 6),
                                    19);
                            systemServerStart = token != null ? s_2.t(token) : null;
                        }
                        catch (Exception exception) {
                            // Only I/O and security errors mean the field is unknown; any other
                            // exception is thrown on and ends the task.
                            if (!(exception instanceof IOException) && !(exception instanceof SecurityException)) {
                                throw exception;
                            }
                            systemServerStart = null;
                        }
                    } else {
                        systemServerStart = null;
                    }
                    // The reason text joins, with ", ", what DaemonAction(9) yields for each of
                    // three boot-reason property names; it appears only in the full-restart
                    // message.
                    String reason = e0.m_2.T(
                            e0.n_2.w(new String[]{"persist.sys.boot.reason.history", "sys.boot.reason",
                                    "persist.sys.rebootreason"}),
                            ", ", null, null, new DaemonAction(9), 30);
                    ApiHandler logs = CameraDaemon.startRecords;
                    String bootToken = CameraRecovery.readBootId();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The previous record is read before this run's record is written at the end,
                    // so every comparison below is with the last run.
                    SavedRecord previous = logs.readLast();
                    ArrayList messages = new ArrayList();
                    // An update message needs a known version that differs from the saved one; a
                    // missing previous record counts as different.
                    if (version.length() > 0 &&
                            !h_2.a(
                                    previous != null ? previous.appVersion : null,
                                    version
                            )) {
                        String lastVersion;
                        String message;
                        // Example: saved version 1.2 and current 1.3 give "updated from 1.2 to
                        // 1.3"; no record or an empty saved version gives the installed message
                        // instead.
                        if (previous != null && (lastVersion = previous.appVersion).length() != 0) {
                            message = LogText.concat4("Strike was updated from ", lastVersion, " to ", version);
                        } else {
                            message = LogText.concat3("Strike ", version, " is installed");
                        }
                        messages.add(message);
                    }
                    if (previous != null) {
                        String bootPath = previous.bootId;
                        // Restart checks need both a current boot id and a non-empty saved one,
                        // plus a positive save time.
                        if (bootToken != null && bootPath.length() > 0) {
                            long savedAt = previous.savedAt;
                            if (savedAt > 0) {
                                // The saved time is shown to the minute in the device's default
                                // time zone, formatted with the US locale.
                                String libcVersion =
                                        new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm",
                                                Locale.US
                                        ).format(new Date(savedAt));
                                // A different boot id means the whole unit restarted. With the
                                // same boot id, a changed start value of the process means only
                                // Android restarted. If either start value is null, no restart
                                // message is added.
                                if (!bootPath.equals(bootToken)) {
                                    messages.add(
                                            "the head unit restarted fully (" +
                                                    reason +
                                                    "); Strike was last running at " +
                                                    libcVersion
                                    );
                                } else if (systemServerStart != null) {
                                    Long startSignature = previous.serverStart;
                                    if (startSignature != null && !systemServerStart.equals(startSignature)) {
                                        messages.add(
                                                "Android restarted without a full head unit restart; Strike was last running at "
                                                        .concat(libcVersion)
                                        );
                                    }
                                }
                            }
                        }
                    }
                    // A record is written on every run; a null boot id is stored as an empty
                    // string, which the next run treats as unknown.
                    logs.write(
                            new SavedRecord(
                                    currentTimeMillis,
                                    systemServerStart,
                                    version,
                                    bootToken == null ? "" : bootToken
                            )
                    );
                    // The messages are logged only after the new record is saved, in the order
                    // they were added.
                    Iterator iter = messages.iterator();
                    while (iter.hasNext()) {
                        String message = (String) iter.next();
                        System.out.println(LogText.stampTagged(System.currentTimeMillis(), " debug Start ", message));
                        System.out.flush();
                    }
                    return;
                }
                case 7: {
                    // The warning shows that shutdown came while the recorder was still enabled,
                    // rather than after it had been switched off.
                    if (CameraDaemon.enabled) {
                        System.out.println(LogText.stamp(System.currentTimeMillis(),
                                " warn Daemon process shutdown requested while recorder enabled"));
                        System.out.flush();
                    }
                    CameraDaemon daemon = CameraDaemon.INSTANCE;
                    CameraDaemon.stopLiveView();
                    // enabled must be cleared before the join, since a() loops while it is set and
                    // the join would otherwise wait forever.
                    CameraDaemon.enabled = false;
                    Thread recorder = CameraDaemon.loopThread;
                    if (recorder != null) {
                        // Waiting for the loop thread lets a() finish its own shutdown steps
                        // before recording is stopped here and the process is killed.
                        recorder.join();
                    }
                    daemon.stopRecording();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
                case 8: {
                    a();
                    return;
                }
                case 9: {
                    // Serves live packets on a local port.
                    RelayServer relay = CameraDaemon.relay;
                    // This task never returns normally: a bind or accept failure is logged,
                    // followed by a 1 s pause and a fresh socket on the same port, and only a
                    // non-I/O throwable or an interrupt during the pause ends it.
                    while (true) {
                        try {
                            // The socket listens only on the loopback address, with a backlog of 2
                            // pending connections.
                            ServerSocket server =
                                    new ServerSocket(
                                            19887,
                                            2,
                                            InetAddress.getByName(
                                                    "127.0.0.1"
                                            )
                                    );
                            Throwable server2 = null;
                            try {
                                Object packetTcpLock = relay.lock;
                                // The socket is published under relay.lock so code holding the
                                // relay can reach or close it.
                                synchronized (packetTcpLock) {
                                    relay.server = server;
                                }
                                try {
                                    System.out.println(
                                            System
                                                    .currentTimeMillis() +
                                                    " debug Relay live packets on 127.0.0.1:19887"
                                    );
                                    System.out.flush();
                                    // Connections are accepted one after another and handed to the
                                    // relay; closing the socket makes a blocked accept throw,
                                    // which lands in the IOException handler and rebinds.
                                    while (true) {
                                        if (!server.isClosed()) {
                                            Socket accept = server.accept();
                                            relay.accept(accept);
                                            continue;
                                        }
                                        break;
                                    }
                                }
                                finally {
                                    synchronized (relay.lock) {
                                        // The field is cleared only if it still holds this socket,
                                        // so a newer socket stored there is not dropped.
                                        if (relay.server == server) {
                                            relay.server = null;
                                        }
                                    }
                                }
                            }
                            catch (Throwable ex) {
                                // The first throwable is kept so it can be passed with the socket
                                // to m2.e in the finally block before being thrown on.
                                server2 = ex;
                                throw ex;
                            }
                            finally {
                                m2.e(server, server2);
                            }
                        }
                        catch (IOException ex) {
                            String text = LogText.concatChecked("live packet port failed: ", ex.getMessage(), "message");
                            System.out.println(LogText.stampTagged(System.currentTimeMillis(), " error Relay ", text));
                            System.out.flush();
                            Thread.sleep(1000);
                        }
                    }
                }
                case 10: {
                    // Serves cabin audio on a local port.
                    CabinAudioReader audio = CameraDaemon.cabinAudio;
                    // Runs while the audio reader is active; try-with-resources closes the socket
                    // on every exit from the inner loop.
                    while (audio.running) {
                        try (ServerSocket server =
                                    new ServerSocket(
                                            19888,
                                            2,
                                            InetAddress.getByName(
                                                    "127.0.0.1"
                                            )
                                    )) {
                            System.out.println(
                                    System
                                            .currentTimeMillis() +
                                            " debug Audio cabin audio on 127.0.0.1:19888"
                            );
                            System.out.flush();
                            // running is checked only between connections, so a blocked accept
                            // holds the socket open until a client connects or the socket fails.
                            while (audio.running && !server.isClosed()) {
                                Socket connection = server.accept();
                                audio.readSocket(connection);
                            }
                        }
                        catch (IOException ex) {
                            // Errors after running has been cleared are ignored, and the outer
                            // loop then ends.
                            if (audio.running) {
                                String text = LogText.concatChecked("cabin audio port failed: ", ex.getMessage(),
                                        "message");
                                System.out.println(LogText.stampTagged(System.currentTimeMillis(), " error Audio ", text));
                                System.out.flush();
                                Thread.sleep(1000);
                            }
                        }
                    }
                    return;
                }
                case 11: {
                    b();
                    return;
                }
                case 12: {
                    CameraDaemon daemon = CameraDaemon.INSTANCE;
                    // Task 12 waits 2 s, then kills its own process; halt(1) runs only if
                    // killProcess returns.
                    Thread.sleep(2000);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    Runtime.getRuntime().halt(1);
                    return;
                }
                case 13: {
                    // Task 13 does the same after 1 s.
                    Thread.sleep(1000);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    Runtime.getRuntime().halt(1);
                    return;
                }
                case 14: {
                    // Exits with status 42; the following throw is never reached, since
                    // System.exit does not return normally.
                    System.exit(42);
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                }
                default: {
                    // Any unknown task id exits with status 0.
                    System.exit(0);
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                }
            }
        } catch (Throwable error) {
            // Every throwable, including Error and InterruptedException, is thrown on unwrapped.
            throw rethrow(error);
        }
    }

    // Main camera loop: follows the camera profile, car power, parking and recording state.
    private final void a() throws IOException, CloneNotSupportedException, InterruptedException, JSONException {
        // The singleton serves as the receiver of instance calls and, at the profile change, as
        // the lock guarding the camera fields.
        CameraDaemon daemon = CameraDaemon.INSTANCE;
        // Returns inside the loop skip the shutdown steps after it, while breaks and a cleared
        // enabled flag reach them.
        while (CameraDaemon.enabled) {
            // Written first on every pass, including passes that end early with continue, so the
            // watchdog in task 2 sees any pass that begins.
            CameraDaemon.loopBeat = SystemClock.uptimeMillis();
            CameraProfile profile =
                    ProfileParser.fromWireName(
                            SettingsStore.getString("camera.profile", "auto")
                    );
            // An unknown or unparsable profile name falls back to AUTO.
            if (profile == null) {
                profile = CameraProfile.AUTO;
            }
            // A profile change stops recording, surveillance and the camera in that order, and any
            // refusal, or a shutdown meanwhile, ends the loop.
            if (profile != CameraDaemon.cameraProfile) {
                CameraConfig rearState = null;
                // When switching to REAR, the active flip settings are carried into rearConfig
                // only if frames were seen, the backend is LEGACY and the camera id is not
                // negative; otherwise rearConfig becomes null.
                if (profile == CameraProfile.REAR) {
                    FlipController flipController = CameraDaemon.flipController;
                    CameraConfig activeSettings =
                            flipController != null
                                    ? flipController.activeSettings
                                    : null;
                    FrameBus frameBus = CameraDaemon.frameBus;
                    long frameSeen = frameBus != null ? frameBus.lastFrameSeen : 0;
                    if (activeSettings != null &&
                            frameSeen > 0 &&
                            activeSettings.backend ==
                                    BackendType.LEGACY &&
                            activeSettings.cameraId >= 0) {
                        rearState = activeSettings;
                    }
                }
                CameraDaemon.publishStatus();
                if (!daemon.stopRecording() ||
                        !CameraDaemon.stopSurveillance() ||
                        !CameraDaemon.closeCamera() ||
                        !CameraDaemon.enabled) {
                    break;
                }
                // The new profile is applied before the lock is taken; inside it every cached
                // camera choice, failure, detail and timer is reset and the persisted state file
                // is deleted, so the next open starts from nothing.
                CameraDaemon.applyProfile(profile);
                Object cameraLock = daemon;
                synchronized (cameraLock) {
                    CameraDaemon.cameraProfile = profile;
                    CameraDaemon.cameraChoice = null;
                    CameraDaemon.flipController = null;
                    ((PersistedState) CameraDaemon.persistedState.a())
                            .file.delete();
                    CameraDaemon.rearConfig = rearState;
                    CameraDaemon.cameraSummary = "";
                    CameraDaemon.cameraFailure = null;
                    CameraDaemon.cameraDetails = new JSONObject();
                    CameraDaemon.nextOpenAt = 0;
                    CameraDaemon.lastRecordAttempt = 0;
                }
                String text = "camera profile changed to ".concat(profile.id);
                System.out.println(LogText.stampTagged(System.currentTimeMillis(), " debug Daemon ", text));
                System.out.flush();
            }
            // The gap between elapsed time and uptime grows while the head unit sleeps.
            long bootTimeMillis =
                    SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
            // Example: a saved offset of 5 000 and a new difference of 40 000 give a 35 000 ms
            // sleep, which is logged (at least 30 s) and marks the camera as having slept (at
            // least 3 s).
            long sleepSpanMillis =
                    bootTimeMillis - CameraDaemon.sleepOffset;
            CameraDaemon.sleepOffset = bootTimeMillis;
            if (sleepSpanMillis >= 30000) {
                String text = LogText.concatChecked("the head unit slept for ",
                        e0.z_2.z(sleepSpanMillis), "message");
                System.out.println(LogText.stampTagged(System.currentTimeMillis(), " debug Daemon ", text));
                System.out.flush();
            }
            boolean cameraWasAsleep =
                    sleepSpanMillis >= 3000;
            // The car-power block handles ignition edges and the car's camera suspend and resume
            // notices only while car power is watched.
            boolean watchingCarPower = CameraDaemon.watchCarPower;
            if (watchingCarPower) {
                VehicleStatus state = CameraDaemon.vehicleState.getRecentState();
                Boolean ignitionOn =
                        state != null ? state.ignitionOn : null;
                // Only an off-to-on edge counts: the last known ignition was false and the current
                // one is true, so an unknown reading never resets health.
                if (h_2.a(ignitionOn, Boolean.TRUE) &&
                        h_2.a(
                                CameraDaemon.lastIgnition,
                                Boolean.FALSE
                        )) {
                    CameraHealth cameraHealth = CameraDaemon.cameraHealth();
                    synchronized (cameraHealth) {
                        cameraHealth.firstSeen = null;
                        // Health is reset and saved only if failures or a hold time were set. With
                        // no hangs, a reported hold time still in the future is kept. Example:
                        // with reportedUntil at 500 000 ms and now at 400 000, untilTime stays 500
                        // 000 and the reason is kept; at now 600 000 both are cleared.
                        if (cameraHealth.failures != 0 ||
                                cameraHealth.untilTime != 0) {
                            cameraHealth.failures = 0;
                            if (cameraHealth.hangs == 0) {
                                long nowMs =
                                        ((Number)
                                                        ElapsedRealtimeClock4
                                                                .INSTANCE
                                                                .get()
                                        )
                                                .longValue();
                                long untilTime =
                                        cameraHealth.reportedUntil > nowMs
                                                ? cameraHealth.reportedUntil
                                                : 0;
                                cameraHealth.untilTime = untilTime;
                                if (untilTime == 0) {
                                    cameraHealth.lastReason = null;
                                }
                            }
                            cameraHealth.save();
                        }
                    }
                }
                // A null reading does not overwrite the last known value, so an off-to-on edge
                // across a gap in readings is still caught.
                if (ignitionOn != null) {
                    CameraDaemon.lastIgnition = ignitionOn;
                }
                // getAndSet consumes the pending transition, so each notice is handled on one pass
                // only.
                PowerState transition =
                        (PowerState) CameraDaemon.powerTransition
                                .getAndSet(null);
                if (transition != null) {
                    switch (transition) {
                        case SUSPEND: {
                            // The suspend message is logged only when entering the asleep state,
                            // not on repeated notices.
                            if (!CameraDaemon.cameraHealth().asleep) {
                                System.out.println(LogText.stamp(System.currentTimeMillis(),
                                        " debug Daemon the car is putting its cameras to sleep; letting go of the camera until they wake"));
                                System.out.flush();
                            }
                            CameraHealth cameraHealth = CameraDaemon.cameraHealth();
                            synchronized (cameraHealth) {
                                // sleepsSeen and asleepSince change only on the first notice of a
                                // sleep; the hold start is cleared each time.
                                if (!cameraHealth.asleep) {
                                    cameraHealth.sleepsSeen++;
                                    cameraHealth.asleepSince =
                                            ((Number)
                                                            UptimeClock3.INSTANCE
                                                                    .get()
                                            )
                                                    .longValue();
                                }
                                cameraHealth.asleep = true;
                                cameraHealth.holdSince = null;
                                cameraHealth.save();
                            }
                            // Whether a frame bus existed is read before closing, so the
                            // close-delay message appears only when a live camera was shut.
                            boolean cameraWasAlive =
                                    CameraDaemon.frameBus != null;
                            // A camera that will not close is a fatal failure for the daemon, and
                            // the method returns without the shutdown steps.
                            if (!CameraDaemon.camera.closeCamera()) {
                                CameraDaemon.fail("the camera did not close");
                                return;
                            }
                            if (cameraWasAlive) {
                                String text =
                                        "camera closed " +
                                        (SystemClock.elapsedRealtime() -
                                                CameraDaemon.sleepNoticeAt) +
                                        " ms after the car's sleep notice";
                                System.out.println(LogText.stampTagged(System.currentTimeMillis(), " debug Daemon ", text));
                                System.out.flush();
                            }
                            if (!daemon.releaseCamera()) {
                                return;
                            }
                            // If the head unit itself also slept, the camera is reopened at once
                            // instead of waiting for the resume notice.
                            if (cameraWasAsleep) {
                                CameraDaemon.reopenCamera("the head unit slept");
                            }
                            break;
                        }
                        case RESUME: {
                            boolean cameraWasAlive =
                                    CameraDaemon.frameBus != null;
                            // On resume a live camera is released before reopening; a failed
                            // release ends the method.
                            if (cameraWasAlive &&
                                    !daemon.releaseCamera()) {
                                return;
                            }
                            // With no open camera and no recorded sleep there is nothing to
                            // reopen, so health is only rechecked.
                            if (!cameraWasAlive &&
                                    !CameraDaemon.cameraHealth().asleep) {
                                CameraDaemon.cameraHealth().recheck();
                            } else {
                                CameraDaemon.reopenCamera("the car's cameras woke up");
                            }
                            break;
                        }
                    }
                } else if (cameraWasAsleep) {
                    if (CameraDaemon.frameBus != null) {
                        System.out.println(LogText.stamp(System.currentTimeMillis(),
                                " warn Daemon the head unit slept while the camera was open; letting go of it"));
                        System.out.flush();
                        if (!daemon.releaseCamera()) {
                            return;
                        }
                        CameraDaemon.reopenCamera("the head unit woke up");
                    } else {
                        if (CameraDaemon.cameraHealth()
                                .asleep) {
                            CameraDaemon.reopenCamera("the head unit woke up");
                        } else {
                            CameraDaemon.cameraHealth().recheck();
                        }
                    }
                }
            }
            // After any head-unit sleep the retry gate is reset, whether or not car power is
            // watched.
            if (cameraWasAsleep) {
                CameraRetryGate gate = CameraDaemon.retryGate;
                boolean openCooledDown;
                synchronized (gate) {
                    // Open counts as cooled down when the gate is not asleep, a retry window is
                    // running, fast mode is on and at least one attempt was made; since fast mode
                    // is required here, the threshold in effect is 1.
                    openCooledDown =
                            !(Boolean) gate.asleep.a() &&
                                    gate.windowStart != null &&
                                    gate.fastMode &&
                                    gate.attempts >=
                                            (gate.fastMode
                                                    ? 1
                                                    : 6);
                    // The gate's floor time moves to now, and its window, attempt count and
                    // pending start are cleared.
                    gate.floorTime =
                            ((Number)
                                            ElapsedRealtimeTimer.INSTANCE.get()
                                    )
                                    .longValue();
                    gate.windowStart = null;
                    gate.attempts = 0;
                    gate.pendingSince = null;
                }
                // When open had cooled down, the open delay is cleared so the camera can reopen on
                // this pass; the message is logged only if a camera is wanted.
                if (openCooledDown) {
                    CameraDaemon.nextOpenAt = 0;
                    if (CameraDaemon.wantsCamera) {
                        String text =
                                "the head unit woke after " +
                                e0.z_2.z(sleepSpanMillis) +
                                "; reopening the camera now";
                        System.out.println(LogText.stampTagged(System.currentTimeMillis(), " debug Daemon ", text));
                        System.out.flush();
                    }
                }
            }
            // A first estimate used while ensuring the camera; it is recomputed after the panel
            // refresh with the directory checks added.
            CameraDaemon.wantsRecording =
                    CameraDaemon.recordingEnabled ||
                            CameraDaemon.surveillanceMode !=
                                    RecordMode.OFF ||
                            CameraDaemon.clipRecorder != null;
            FrameBus frames = CameraDaemon.frameBus;
            if (frames != null) {
                // The camera is ticked with the bus's last frame time before ensureCamera so it
                // can judge the frame age.
                CameraDaemon.camera.onTimerTick(frames.lastFrameSeen);
            }
            // A false result ends the loop and runs the shutdown steps.
            if (!daemon.ensureCamera()) {
                break;
            }
            CameraDaemon.checkFrames();
            FrameBus desiredFrames = CameraDaemon.frameBus;
            // Without a frame bus the parked timer and the resting marker are cleared, so a later
            // bus starts counting from zero.
            if (desiredFrames == null) {
                CameraDaemon.parkedSince = 0;
                CameraDaemon.restingFrames = null;
            } else {
                VehicleStatus state = CameraDaemon.vehicleState.getRecentState();
                String recordingMode =
                        SettingsStore.getString(
                                "recording.mode",
                                RecordingSettings.defaultValue(
                                        "recording.mode"
                                )
                        );
                // The first matching user of frames, checked in order: recording, surveillance,
                // live view or lens session, then the turn camera's preview; null means nothing
                // needs the stream.
                String holdReason =
                        CameraDaemon.clipRecorder != null ||
                                        CameraDaemon.recordingRequested ||
                                        CameraDaemon.recordingEnabled
                                ? "a recording starts"
                                : CameraDaemon.surveillanceMode !=
                                        RecordMode.OFF
                                    ? "surveillance is on"
                                    : CameraDaemon.liveViewOpen ||
                                            CameraDaemon.lensSession
                                                    .active
                                    ? "the live view is open"
                                    : CameraDaemon.turnCamera()
                                            .previewing
                                        ? "the turn camera's preview is open"
                                        : null;
                long nowMs = SystemClock.elapsedRealtime();
                // True only when nothing holds the stream, ignition is known on and the gear reads
                // P; a null state short-circuits to false before the gear is read.
                boolean drivingGear =
                        holdReason == null &&
                                (state != null
                                        ? h_2.a(
                                                state.ignitionOn,
                                                Boolean.TRUE
                                        )
                                        : false) &&
                                h_2.a(state.gear, "P");
                // parkedSince starts on the first qualifying pass and drops to 0 on any pass that
                // does not qualify, so the 20 s count restarts after each interruption.
                if (!drivingGear) {
                    CameraDaemon.parkedSince = 0;
                } else if (CameraDaemon.parkedSince ==
                        0) {
                    CameraDaemon.parkedSince = nowMs;
                }
                long parkedSince = CameraDaemon.parkedSince;
                long restedMs =
                        parkedSince == 0 ? 0 : nowMs - parkedSince;
                // Example: ignition on, gear P, mode "driving" and 25 000 ms parked with nothing
                // holding gives REST; at 15 000 ms it gives AS_IS. Gear D gives STREAM, any hold
                // reason gives STREAM, and unknown or off ignition gives AS_IS.
                StreamAction mode =
                        holdReason != null
                                ? StreamAction.STREAM
                                : state == null ||
                                        !h_2.a(
                                                state.ignitionOn,
                                                Boolean.TRUE
                                        )
                                    ? StreamAction.AS_IS
                                    : !h_2.a(
                                            state.gear,
                                            "P"
                                    )
                                        ? StreamAction.STREAM
                                        : recordingMode
                                                .equals(
                                                        "driving"
                                                ) &&
                                                restedMs >= 20000
                                            ? StreamAction.REST
                                            : StreamAction.AS_IS;
                switch (mode) {
                    case REST: {
                        // Rests the camera's stream in P while nothing takes its frames.
                        if (CameraDaemon.restingFrames !=
                                desiredFrames &&
                                !CameraDaemon.restDisabled &&
                                !watchingCarPower) {
                            CameraController camera = CameraDaemon.camera;
                            // The stream is stopped only when it is running, has delivered a frame
                            // in the last 6 s and has not already refused to stop for this same
                            // bus.
                            if (!camera.isPanoramicPaused() &&
                                    CameraDaemon.unstoppableFrames !=
                                            desiredFrames &&
                                    camera.isStreaming() &&
                                    desiredFrames
                                            .lastFrameSeen !=
                                            0L &&
                                    desiredFrames.timeSinceLastFrame() <
                                            6000) {
                                boolean stopped;
                                if (camera.isStreaming()) {
                                    // With a session only the resting flag is set here; with the
                                    // legacy device stopPreview is called through reflection.
                                    if (camera.session != null) {
                                        camera.resting = true;
                                        stopped = true;
                                    } else {
                                        Object legacyCamera = camera.cameraDevice;
                                        if (legacyCamera == null) {
                                            stopped = false;
                                        } else {
                                            Class<?> cameraClass = (Class<?>) camera.cameraClassProvider.invoke();
                                            if (cameraClass == null) {
                                                stopped = false;
                                            } else {
                                                boolean previewStopped;
                                                try {
                                                    Method stopPreview = cameraClass.getDeclaredMethod("stopPreview");
                                                    stopPreview.setAccessible(true);
                                                    previewStopped = !h_2.a(stopPreview.invoke(legacyCamera), Boolean.FALSE);
                                                } catch (Throwable error) {
                                                    String text = "stopPreview failed: "
                                                            .concat(error.getClass().getSimpleName());
                                                    System.out.println(LogText.stampTagged(System.currentTimeMillis(),
                                                            " warn Camera ", text));
                                                    System.out.flush();
                                                    previewStopped = false;
                                                }
                                                if (!previewStopped) {
                                                    stopped = false;
                                                } else {
                                                    camera.previewing = false;
                                                    camera.resting = true;
                                                    stopped = true;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    stopped = false;
                                }
                                // On failure the bus is remembered in unstoppableFrames, so no
                                // further stop is tried until a new frame bus appears.
                                if (!stopped) {
                                    CameraDaemon.unstoppableFrames =
                                            desiredFrames;
                                    System.out.println(LogText.stamp(System.currentTimeMillis(),
                                            " warn Daemon the camera would not stop its stream; it keeps streaming in P"));
                                    System.out.flush();
                                } else {
                                    CameraDaemon.restingFrames =
                                            desiredFrames;
                                    System.out.println(LogText.stamp(System.currentTimeMillis(),
                                            " debug Daemon nothing has taken the camera's frames in P for 20s; its stream rests, the camera staying open, until the car leaves P or something wants it"));
                                    System.out.flush();
                                }
                            }
                        }
                        break;
                    }
                    case STREAM: {
                        // STREAM acts only when these frames were resting; otherwise nothing
                        // changes.
                        if (CameraDaemon.restingFrames ==
                                desiredFrames) {
                            // The resume reason is the hold reason if there is one, else whether
                            // the gear could be read.
                            String resumeReason =
                                    holdReason != null
                                            ? holdReason
                                            : state ==
                                                    null ||
                                                    state.gear ==
                                                            null
                                                ? "the gear cannot be read"
                                                : "the car left P";
                            // The resting marker and parked timer are cleared before the attempt,
                            // so a failed resume is not treated as still resting.
                            CameraDaemon.restingFrames = null;
                            CameraDaemon.parkedSince = 0;
                            CameraController camera = CameraDaemon.camera;
                            boolean resumed;
                            // A camera whose resting flag is not set counts as already resumed.
                            if (camera.resting) {
                                camera.resting = false;
                                StreamSession session = camera.session;
                                if (session != null) {
                                    session.resume();
                                    resumed = true;
                                } else {
                                    Object legacyCamera = camera.cameraDevice;
                                    if (legacyCamera != null) {
                                        Class<?> cameraClass = (Class<?>) camera.cameraClassProvider.invoke();
                                        // The legacy preview counts as restarted only when the
                                        // reflective startPreview call yields TRUE.
                                        if (cameraClass != null && h_2.a(
                                                CameraController.invokeReflective(cameraClass, legacyCamera, "startPreview", null),
                                                Boolean.TRUE)) {
                                            camera.previewing = true;
                                            resumed = true;
                                        } else {
                                            resumed = false;
                                        }
                                    } else {
                                        resumed = false;
                                    }
                                }
                            } else {
                                resumed = true;
                            }
                            if (!resumed) {
                                // restDisabled is never cleared in this method, so after one
                                // failed resume the camera no longer rests in P for the rest of
                                // the run; the camera is closed so a later pass reopens it.
                                CameraDaemon.restDisabled = true;
                                String text = "the camera's stream would not start again (" +
                                        resumeReason +
                                        "); reopening the camera, and it no longer rests in P until Strike restarts";
                                System.out.println(LogText.stampTagged(System.currentTimeMillis(), " warn Daemon ", text));
                                System.out.flush();
                                CameraDaemon.problems()
                                        .report(
                                                "the camera's stream would not start again after resting in P"
                                        );
                                CameraDaemon.closeCamera();
                            } else {
                                // After a resume the bus's delivery stamps are reset (lastDelivery
                                // to -1, lastReleaseTime to the bus clock's value), and the bus,
                                // time and last frame stamp of the resume are recorded.
                                desiredFrames.lastDelivery = -1L;
                                desiredFrames.lastReleaseTime = ((Number) desiredFrames.clock.a()).longValue();
                                CameraDaemon.resumedFrames =
                                        desiredFrames;
                                CameraDaemon.resumedAt =
                                        SystemClock.elapsedRealtime();
                                CameraDaemon.resumedFrameSeen =
                                        desiredFrames.lastFrameSeen;
                                String text = "the camera's stream starts again: ".concat(resumeReason);
                                System.out.println(LogText.stampTagged(System.currentTimeMillis(), " debug Daemon ", text));
                                System.out.flush();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            RedScreen panel = CameraDaemon.panel;
            panel.refresh();
            // Recording is wanted only when a target directory exists. Example: recording enabled
            // but no clips directory, surveillance off and no recorder gives false.
            CameraDaemon.wantsRecording =
                    CameraDaemon.recordingEnabled &&
                            CameraDaemon.directory(
                                    "storage.clipsDir"
                            ) !=
                            null ||
                            CameraDaemon.surveillanceMode !=
                                    RecordMode.OFF &&
                                    CameraDaemon.directory(
                                            "surveillance.eventsDir"
                                    ) !=
                                    null ||
                            CameraDaemon.clipRecorder != null;
            // A pending panel flag is dropped once no report is pending and either surveillance is
            // on or the panel is already on.
            if (CameraDaemon.panelPending &&
                    !ReportBody.INSTANCE.isPending() &&
                    (CameraDaemon.surveillanceMode !=
                            RecordMode.OFF ||
                            panel.isPanelOn())) {
                CameraDaemon.panelPending = false;
            }
            // Elapsed realtime, which includes sleep, times the panel checks, record retries and
            // storage checks for the rest of the pass.
            long loopElapsed = SystemClock.elapsedRealtime();
            // While the parked display is not held, the lock is retried on every pass with
            // surveillance on, and otherwise at most once per 5 s.
            if (!CameraDaemon.parkedDisplay &&
                    (CameraDaemon.surveillanceMode !=
                            RecordMode.OFF ||
                            loopElapsed >=
                                    CameraDaemon.nextPanelCheck)) {
                CameraDaemon.nextPanelCheck =
                        5000L + loopElapsed;
                LockFile panelLock = CameraDaemon.panelLock;
                if (!panelLock.tryAcquire()) {
                    String releaseReason =
                            panel.lastReason;
                    // If the panel knows why it was taken, the dashboard is asked to release it
                    // with a panel.release request and a 1000 timeout; an I/O failure is ignored
                    // and the retry below decides.
                    if (releaseReason != null) {
                        String requestText =
                                new JSONObject()
                                        .put(
                                                "op",
                                                "panel.release"
                                        )
                                        .put(
                                                "apk",
                                                releaseReason
                                        )
                                        .toString();
                        byte[] requestBytes =
                                requestText.getBytes(
                                        x0.a_2.a
                                );
                        try {
                            DashboardControl.sendAndReceive(
                                    1000,
                                    requestBytes
                            );
                        }
                        catch (IOException ex) {
                        }
                    }
                }
                // The lock is tried again whether or not the first try succeeded, and its result
                // becomes the held flag.
                CameraDaemon.parkedDisplay = panelLock.tryAcquire();
                // panelWarned makes the warning appear once per loss and the recovery message once
                // per regain.
                if (!CameraDaemon.parkedDisplay &&
                        !CameraDaemon.panelWarned) {
                    CameraDaemon.panelWarned = true;
                    System.out.println(LogText.stamp(System.currentTimeMillis(),
                            " warn Daemon the dashboard still holds the parked display; parked features wait for it"));
                    System.out.flush();
                }
                if (CameraDaemon.parkedDisplay &&
                        CameraDaemon.panelWarned) {
                    CameraDaemon.panelWarned = false;
                    System.out.println(LogText.stamp(System.currentTimeMillis(),
                            " debug Daemon the parked display is available again"));
                    System.out.flush();
                }
            }
            // The settings are read first, so switching surveillance off reaches a pass that waits for either.
            daemon.checkTriggers();
            // In surveillance mode the pass waits 1 s and starts over until the parked display is
            // held and the report body is active; these early continues skip the recording and
            // storage steps below.
            if (CameraDaemon.surveillanceMode !=
                    RecordMode.OFF) {
                if (!CameraDaemon.parkedDisplay) {
                    Thread.sleep(1000L);
                    continue;
                }
                if (!ReportBody.active) {
                    ReportBody.start(
                            new StateSupplier(3),
                            CameraDaemon::turnCamera,
                            1
                    );
                    // When the report body has just started, live view is stopped and the panel is
                    // raised.
                    if (ReportBody.active) {
                        CameraDaemon.stopLiveView();
                        panel.raise();
                    }
                }
                if (CameraDaemon.surveillanceMode !=
                        RecordMode.OFF &&
                        !ReportBody.active) {
                    Thread.sleep(1000L);
                    continue;
                }
                File surveillanceDir =
                        CameraDaemon.directory(
                                "surveillance.eventsDir"
                        );
                // With no events directory, surveillance falls back to the clips directory, which
                // may also be null.
                if (surveillanceDir ==
                        null) {
                    surveillanceDir =
                            CameraDaemon.directory(
                                    "storage.clipsDir"
                            );
                }
                CameraDaemon.runSurveillance(
                        surveillanceDir
                );
            }
            daemon.checkTriggers();
            CameraDaemon.checkSchedules();
            // Shutdown requested during the triggers or schedules ends the loop before recording
            // decisions are made.
            if (!CameraDaemon.enabled) {
                break;
            }
            CameraDaemon.publishStatus();
            // Outside SMART surveillance, or while the panoramic camera is paused, all smart-event
            // state and the recorder's buffers are cleared and the smart gate is reset.
            if (CameraDaemon.surveillanceMode !=
                            RecordMode.SMART ||
                    CameraDaemon.camera
                            .isPanoramicPaused()) {
                CameraDaemon.smartEvent = null;
                CameraDaemon.smartFrames.clear();
                CameraDaemon.smartDetections.clear();
                ClipRecorder recorder2 =
                        CameraDaemon.clipRecorder;
                if (recorder2 != null) {
                    recorder2.clearBuffers();
                }
                CameraDaemon.smartGate.reset(
                        false
                );
            }
            ClipRecorder activeRecorder =
                    CameraDaemon.clipRecorder;
            // At most one recording action per pass: stop when no target is wanted, stop and retry
            // when the recorder is not ready, stop when the target changed, or start when nothing
            // records.
            Target desiredTarget = CameraDaemon.desiredTarget();
            if (activeRecorder != null &&
                    desiredTarget ==
                            null) {
                // A stop that fails ends the method without the shutdown steps.
                if (!daemon.stopRecording()) {
                    return;
                }
            } else if (activeRecorder !=
                        null &&
                    !activeRecorder
                            .isReadyToStart()) {
                if (!daemon.stopRecording()) {
                    return;
                }
                // The retry delay starts unless a copy error occurred while a card is present, in
                // which case the next pass may start again at once.
                if (activeRecorder.copyError ==
                                null ||
                        CameraDaemon.storage()
                                .currentCard() ==
                                null) {
                    CameraDaemon.lastRecordAttempt =
                            loopElapsed;
                }
            } else if (activeRecorder != null &&
                    !h_2.a(
                            CameraDaemon.currentTarget,
                            desiredTarget
                    )) {
                System.out.println(LogText.stamp(System.currentTimeMillis(),
                        " debug Daemon what is being recorded changed, starting a new clip"));
                System.out.flush();
                if (!daemon.stopRecording()) {
                    return;
                }
            } else if (activeRecorder ==
                            null &&
                    desiredTarget !=
                            null &&
                    loopElapsed -
                            CameraDaemon.lastRecordAttempt >
                            10000) {
                daemon.startRecording(
                        desiredTarget
                );
            }
            // The recorder is read again because the branch above may have started or stopped one.
            activeRecorder = CameraDaemon.clipRecorder;
            if (activeRecorder == null) {
                CameraDaemon.updateEventClip(null);
            } else {
                Target activeTarget =
                        CameraDaemon.currentTarget;
                // Only EVENT clips set flushing. It is on while the event's start lies ahead, for
                // 20 s after the clip's start minus its lookback, or while a smart event is
                // pending. Example: startMs 100 000 and lookbackMs 10 000 keep it on until 110 000
                // ms.
                if ((activeTarget != null
                                        ? activeTarget.mode
                                        : null) ==
                        ClipTrigger.EVENT) {
                    EventSession event =
                            CameraDaemon.eventSession;
                    long livePauseUntil =
                            event != null
                                    ? event.startedAt
                                    : 0;
                    ActiveClip pause =
                            activeRecorder.activeClip;
                    long pauseMessageAt =
                            pause != null
                                    ? pause.startMs -
                                            pause.lookbackMs
                                    : 0;
                    long nowMs =
                            SystemClock.elapsedRealtime();
                    activeRecorder.flushing =
                            livePauseUntil > nowMs ||
                                    (pauseMessageAt >
                                            0 &&
                                            nowMs <
                                                    pauseMessageAt +
                                                            20000L) ||
                                    CameraDaemon.smartEvent != null;
                }
            }
            daemon.tickRecorder();
            daemon.tickEvents();
            TurnCamera turn =
                    CameraDaemon.turnCamera();
            CameraDaemon.followDrive(turn);
            FrameBus preferredBus =
                    CameraDaemon.frameBus;
            // The value from this supplier becomes the turn camera's in-use flag below.
            StateSupplier nocturnal =
                    new StateSupplier(
                            5
                    );
            BooleanSetter persisted =
                    turn.sink;
            String requestedMode =
                    (String) persisted.read(
                            "camera.turnSignal",
                            "off"
                    );
            // Any turn-signal setting other than "centre" is treated as "off".
            if (!requestedMode.equals(
                    "centre"
            )) {
                requestedMode =
                        "off";
            }
            // Work is scheduled when the centre mode is on, or while the turn camera is still not
            // OFF, so it keeps getting passes after the setting is switched off.
            if (requestedMode.equals(
                            "centre"
                    ) ||
                    turn.phase !=
                            CameraState.OFF) {
                turn.cameraInUse =
                        (Boolean) nocturnal.get();
                BooleanSetter crops =
                        turn.sink;
                String recordMode =
                        (String) crops.read(
                                "recording.mode",
                                RecordingSettings.defaultValue(
                                        "recording.mode"
                                )
                        );
                BooleanSetter generated =
                        turn.sink;
                String persistedRegions =
                        (String) generated.read(
                                "camera.turnSignalBox",
                                ""
                        );
                // The task is scheduled with no delay and carries the current frame bus, the turn
                // mode, the recording mode and the saved region box.
                turn.scheduler
                        .schedule(
                                0L,
                                new ClipSourceFactory(
                                        turn,
                                        preferredBus,
                                        requestedMode,
                                        recordMode,
                                        (java.io.Serializable) persistedRegions,
                                        0
                                )
                        );
            }
            CameraDaemon.publishStatus();
            RecordMode recordMode =
                    CameraDaemon.surveillanceMode;
            Target recordingTarget =
                    CameraDaemon.currentTarget;
            ClipTrigger activeTrigger =
                    recordingTarget != null
                            ? recordingTarget.mode
                            : null;
            EventSession liveEvent =
                    CameraDaemon.eventSession;
            boolean liveInRecording =
                    liveEvent != null &&
                            liveEvent.live;
            ClipRecorder voiceRecorder =
                    CameraDaemon.clipRecorder;
            // The recorder being ready to start is passed as one of the notification inputs.
            boolean debugNotificationAllowed =
                    voiceRecorder != null &&
                            voiceRecorder
                                    .isReadyToStart();
            ClipRecorder autoRecorder =
                    CameraDaemon.clipRecorder;
            boolean hasReadyTriggerClip;
            if (autoRecorder != null) {
                ActiveClip readyClip;
                // A ready clip with an event time counts as a ready trigger clip.
                hasReadyTriggerClip =
                        autoRecorder.isReadyToStart() &&
                                (readyClip = autoRecorder.activeClip) != null &&
                                readyClip.eventUs != null;
            } else {
                hasReadyTriggerClip = false;
            }
            // The last frame stamp and the encoder's last output are both 0 when no bus or encoder
            // exists.
            FrameBus warningFrames =
                    CameraDaemon.frameBus;
            long lastWarningFrame =
                    warningFrames != null
                            ? warningFrames.lastFrameStamp
                            : 0L;
            ClipRecorder assessmentRecorder =
                    CameraDaemon.clipRecorder;
            long lastEncodedFrame;
            if (assessmentRecorder != null) {
                VideoEncoder encoder = assessmentRecorder.activeEncoder;
                lastEncodedFrame = encoder != null ? encoder.lastOutputMs : 0L;
            } else {
                lastEncodedFrame = 0L;
            }
            boolean warningReady =
                    Notifications.shouldFire(
                            recordMode,
                            activeTrigger,
                            liveInRecording,
                            debugNotificationAllowed,
                            hasReadyTriggerClip,
                            lastWarningFrame,
                            lastEncodedFrame,
                            SystemClock.elapsedRealtime()
                    );
            CarPowerTracker carPower =
                    CameraDaemon.carPower;
            WifiStateTracker latestVehicleState =
                    CameraDaemon.vehicleState;
            VehicleStatus latestKnownVehicle =
                    latestVehicleState
                            .getRecentState();
            // Surveillance state is passed as true or false only when ignition is known; otherwise
            // null is passed.
            carPower.updateSurveillance(
                    latestKnownVehicle !=
                                    null &&
                            latestKnownVehicle
                                            .ignitionOn !=
                                    null
                            ? Boolean.valueOf(CameraDaemon.surveillanceMode !=
                                    RecordMode.OFF)
                            : null,
                    warningReady,
                    latestVehicleState
                            .getLastUpdate()
            );
            CameraDaemon.surveillanceArmed =
                    CameraDaemon.surveillanceMode !=
                            RecordMode.OFF &&
                            warningReady;
            // With surveillance off the warning result is replaced by whether a notification is
            // due, after arming has been computed.
            if (CameraDaemon.surveillanceMode ==
                    RecordMode.OFF) {
                warningReady =
                        CameraDaemon.notificationDue();
            }
            // This is the only place in this method that advances lastActivity, which the stuck
            // indicator in task 2 ages.
            if (warningReady) {
                CameraDaemon.lastActivity =
                        SystemClock.uptimeMillis();
            }
            // The panel is raised again when the report body keeps it and it is not currently
            // raised.
            if (CameraDaemon.parkedDisplay &&
                    CameraDaemon.surveillanceMode !=
                            RecordMode.OFF &&
                    ReportBody.INSTANCE.keepsPanel() &&
                    panel.raised ==
                            null) {
                panel.raise();
            }
            // The recheck flag is consumed whether or not the panel is raised.
            if (CameraDaemon.panelRecheck) {
                CameraDaemon.panelRecheck = false;
                if (ReportBody.INSTANCE.needsPanel() &&
                        CameraDaemon.parkedDisplay &&
                        panel.raised ==
                                null) {
                    panel.raise();
                }
            }
            ClipRecorder recorder =
                    CameraDaemon.clipRecorder;
            if (recorder != null && recorder.storageWaiting) {
                File waitingDir;
                Target triggerTarget =
                        CameraDaemon.currentTarget;
                // A recorder waiting for storage on a path that maps to a card uuid wakes the card
                // loop in task 4 by offering g_2.a into its wake slot.
                String cardUuid =
                        (triggerTarget !=
                                        null &&
                                (waitingDir =
                                                triggerTarget.dir) !=
                                        null)
                                ? StorageCardsKt
                                        .cardUuidFromPath(
                                                waitingDir
                                                        .getPath()
                                        )
                                : null;
                if (cardUuid !=
                        null) {
                    CameraDaemon.cardWatchdog.wakeSlot
                            .offer(
                                    g_2.a
                            );
                }
            }
            // The camera sleeps only when it may, no target is wanted, live view has no relay
            // client, nothing is busy, and the panoramic camera is not paused while recording is
            // wanted; a failed close ends the method.
            if (CameraDaemon.canSleepCamera() &&
                    desiredTarget ==
                            null &&
                    (!CameraDaemon.liveViewOpen ||
                            CameraDaemon.relay
                                            .current ==
                                    null) &&
                    !CameraDaemon.isBusy() &&
                    (!CameraDaemon.camera
                            .isPanoramicPaused() ||
                            !CameraDaemon.wantsRecording)) {
                CameraDaemon.sleepCamera();
                if (!CameraDaemon.closeCamera()) {
                    return;
                }
            } else {
                daemon.keepCamera();
            }
            if (CameraDaemon.surveillanceMode ==
                    RecordMode.OFF) {
                Target endTarget = CameraDaemon.currentTarget;
                ClipTrigger endTrigger =
                        endTarget != null
                                ? endTarget.mode
                                : null;
                // With surveillance off the report body is stopped unless a non-drive target, such
                // as an event clip, is still recording.
                if (endTrigger == null || endTrigger == ClipTrigger.DRIVE) {
                    ReportBody.INSTANCE.stop();
                }
            }
            CameraDaemon.updateTimers(
                    loopElapsed
            );
            StorageJanitor.sweep();
            CameraDaemon.pollCommands();
            // Storage is checked at most once per 30 s of elapsed time.
            if (loopElapsed -
                    CameraDaemon.lastStorageCheck >
                    30000) {
                CameraDaemon.lastStorageCheck =
                        loopElapsed;
                CameraDaemon.checkStorage();
                ThrottleState throttle =
                        CameraDaemon.storageIndicator;
                boolean savingUnsafely = true;
                // The labelled block leaves savingUnsafely true when driving recording with
                // ignition on targets an unsafe clips directory, or when surveillance is on and
                // its events directory is unsafe. Example: surveillance on with no events
                // directory gives false.
                check: {
                    if (CameraDaemon.recordingEnabled) {
                        VehicleStatus recent = latestVehicleState.getRecentState();
                        if (recent != null ? h_2.a(recent.ignitionOn, Boolean.TRUE) : false) {
                            File clipsDir = CameraDaemon.directory("storage.clipsDir");
                            if (clipsDir != null && CameraDaemon.isUnsafeToSave(clipsDir)) {
                                break check;
                            }
                        }
                    }
                    if (CameraDaemon.surveillanceMode != RecordMode.OFF) {
                        File eventsDir = CameraDaemon.directory("surveillance.eventsDir");
                        if (!(eventsDir != null && CameraDaemon.isUnsafeToSave(eventsDir))) {
                            savingUnsafely = false;
                        }
                    } else {
                        savingUnsafely = false;
                    }
                }
                throttle.updateState(
                        savingUnsafely
                );
            }
            // Closes the pass; the early continues above skip this call.
            CameraDaemon.endIteration();
        }
        // Each shutdown step runs only if the previous stop succeeded: surveillance, then the
        // event and panel, then recording and the camera, then the display lock.
        CameraDaemon.publishStatus();
        CameraDaemon.smartGate.reset(true);
        if (CameraDaemon.stopSurveillance()) {
            EventSession event2 = CameraDaemon.eventSession;
            if (event2 != null) {
                event2.end();
            }
            RedScreen panel2 = CameraDaemon.panel;
            panel2.dismiss();
            ReportBody.INSTANCE.stop();
            if (daemon.stopRecording() &&
                    CameraDaemon.closeCamera()) {
                CameraDaemon.parkedDisplay = false;
                if (panel2.disable()) {
                    CameraDaemon.panelLock
                            .closeChannel();
                }
            }
        }
    }

    private final void b() throws InterruptedException, JSONException {
        // The daemon is stopped in the same order as task 7, after a 200 ms pause, then the
        // command server and instance lock are released before exit.
        CameraDaemon daemon = CameraDaemon.INSTANCE;
        Thread.sleep(200);
        CameraDaemon.stopLiveView();
        // enabled is cleared before the join, since the loop thread runs while it is set.
        CameraDaemon.enabled = false;
        Thread worker = CameraDaemon.loopThread;
        if (worker != null) {
            worker.join();
        }
        daemon.stopRecording();
        SocketServer server = CameraDaemon.commandServer;
        if (server != null) {
            // Clearing running and then closing the socket ends the server: a blocked accept
            // throws when its socket is closed, and a close error is only logged.
            server.running = false;
            try {
                ServerSocket serverSocket = server.serverSocket;
                if (serverSocket != null) {
                    serverSocket.close();
                }
            }
            catch (IOException exception) {
                System.out.println(LogText.stamp(System.currentTimeMillis(), " warn Command command port close failed"));
                System.out.flush();
            }
        }
        AccessHolder camera = CameraDaemon.instanceLock;
        // The holder's fields are cleared under its monitor before the lock file is released, so
        // no other holder of the monitor sees a released file still stored.
        synchronized (camera) {
            RandomAccessFile lockFile = (RandomAccessFile) camera.helper;
            camera.state = null;
            camera.helper = null;
            AccessHolder.releaseCameraLock(lockFile);
        }
        // Exits with status 0; the throw after it is never reached.
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    // Lets checked exceptions from the tasks pass through run() unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as it is, and the declared return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
