// Runnables that pair a target with one argument, merged into one class; kind picks the body.
// Kinds 24 and 26 run on the app's service client (StrikeServices) thread.
package app.vehicle;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import app.bridge.CallbackTask;
import app.bridge.ResponseFactory;
import app.camera.MediaRequestHandler;
import app.device.AppLog;
import app.device.LogRecord;
import app.device2.AdbState;
import app.dispatch.ShellWebView;
import app.dispatch.ShellWebViewClient;
import app.net.ApiHandler;
import app.storage.VolumeTracker;
import app.strike2.PeerConnectionManager;
import app.strike2.RemoteAccessSession;
import app.ui.AppScreen;
import app.ui.ConnectionBanner;
import app.ui.ConnectionIssue;
import app.ui.ConnectionState;
import app.ui.HomeScreen;
import app.ui.RecordingOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import kotlin.collections.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;
import com.brarobex.StrikeServices;

import net.NetworkUtils;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public TaskRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                // GearQuery's read; the next query may start once this one is no longer pending.
                FutureTask task = (FutureTask) this.target;
                GearQuery query = (GearQuery) this.argument;
                try {
                    task.run();
                } finally {
                    synchronized (query.lock) {
                        if (query.pending == task) {
                            query.pending = null;
                        }
                    }
                }
                return;
            }
            case 5: {
                // A shell page's API call met the PIN lock: the page goes to /lock, through the home
                // screen when there is one (it opens /lock itself from HOME or while opening).
                ShellWebViewClient client = (ShellWebViewClient) this.target;
                WebView view = (WebView) this.argument;
                if (client.destroyed) {
                    return;
                }
                String current = NetworkUtils.getLocalPath(view.getUrl());
                if (current != null && "/lock".equals(ResponseFactory.normalizePath(current))) {
                    return;
                }
                HomeScreen screen = ShellWebView.screen;
                if (screen != null && !screen.destroyed) {
                    screen.onLocked();
                    if (screen.screen != AppScreen.WEB) {
                        return;
                    }
                }
                view.loadUrl(NetworkUtils.buildLocalUrl("/lock"));
                return;
            }
            case 8: {
                // LayerController.callNetwork's call; the next call may start once this one is no
                // longer in flight.
                FutureTask task = (FutureTask) this.target;
                LayerController holder = (LayerController) this.argument;
                try {
                    task.run();
                } finally {
                    synchronized (holder.first) {
                        if (holder.second == task) {
                            holder.second = null;
                        }
                    }
                }
                return;
            }
            case 12: {
                // One connection reading (null when it failed) applied to the home screen's card, on
                // the main thread; the next check is posted while the card is wanted.
                ConnectionBanner banner = (ConnectionBanner) this.target;
                RecordingOptions status = (RecordingOptions) this.argument;
                banner.attached = false;
                if (banner.ready) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                if (status != null) {
                    ConnectionIssue issue = connectionIssue(status, banner.state == ConnectionState.TRYING);
                    if (issue == null) {
                        banner.lastProblem = null;
                        banner.pendingProblem = null;
                    } else {
                        // the time is when a problem began, whichever issue it shows now
                        if (banner.lastProblem == null) {
                            banner.lastProblemTime = now;
                        }
                        banner.lastProblem = issue;
                    }
                    boolean lasting = issue != null && now - banner.lastProblemTime >= 10000L;
                    Long deadline = banner.pendingSince;
                    switch (banner.state) {
                        case NONE:
                            // A problem the driver dismissed is not shown again until it goes away.
                            if (lasting && issue != banner.pendingProblem && banner.onDismiss.invoke() == Boolean.TRUE) {
                                banner.showProblem(issue, false);
                            } else if (issue == null) {
                                // with no problem the first-run guide may show
                                banner.onRetry.invoke();
                            }
                            break;
                        case PROBLEM:
                            if (issue == null) {
                                showConnected(banner);
                            } else if (issue != banner.problem) {
                                banner.showProblem(issue, banner.wasProblem);
                            }
                            break;
                        case TRYING:
                            if (issue == null) {
                                showConnected(banner);
                            } else if (deadline == null || now >= deadline.longValue()) {
                                banner.pendingSince = null;
                                banner.showProblem(issue, true);
                            }
                            break;
                        default:
                            if (lasting) {
                                banner.handler.removeCallbacks(banner.retryListener);
                                banner.showProblem(issue, false);
                            }
                            break;
                    }
                }
                if (banner.visible) {
                    banner.handler.removeCallbacks(banner.dismissListener);
                    banner.handler.postDelayed(banner.dismissListener, banner.state == ConnectionState.TRYING ? 1000L : 2000L);
                }
                return;
            }
            case 13:
                // The home screen's last status, kept for the next start.
                ((MediaRequestHandler) this.target).saveFile("status.json", ((String) this.argument).getBytes(StandardCharsets.UTF_8));
                return;
            case 14: {
                // The home screen's basic report, made without Strike's service from what Android and
                // the app can tell, saved for the driver under Strike/logs; the home screen hears the
                // outcome on the main thread.
                StrikeApp app = (StrikeApp) this.target;
                HomeScreen home = (HomeScreen) this.argument;
                Date now = new Date();
                StringBuilder report = new StringBuilder();
                report.append("Strike basic report, made ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(now)).append("\n");
                report.append("Android ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append("), ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append("\n");
                app.appState().refresh();
                report.append("Support: ").append(app.appState().lastState).append("\n");
                try {
                    RecordingOptions status = app.connectionCheck.buildStatus();
                    ConnectionIssue issue = connectionIssue(status, false);
                    report.append("ADB: ").append(status.profile == null ? "not read yet" : status.profile.describe()).append("\n");
                    report.append("Recorder ").append(status.enabled ? "running" : "not running").append(status.loop ? ", switched off by hand" : "").append("\n");
                    report.append("Connection: ").append(issue == null ? "no problem" : issue.title).append("\n");
                } catch (RuntimeException e) {
                    report.append("Connection: could not be read: ").append(e.getMessage()).append("\n");
                }
                report.append("\nLog:\n");
                SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
                synchronized (AppLog.buffer) {
                    for (LogRecord record : AppLog.buffer) {
                        report.append(time.format(new Date(record.timestampMs))).append(' ').append(record.level).append(' ').append(record.tag).append(' ').append(record.message).append("\n");
                    }
                }
                String name = "strike-basic-report-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".txt";
                File destination = new File(Environment.getExternalStorageDirectory(), "Strike/logs/" + name);
                boolean saved;
                try {
                    File parent = destination.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent.getPath());
                    }
                    Files.write(destination.toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
                    MediaScannerConnection.scanFile(app, new String[]{destination.getPath()}, null, null);
                    AppLog.debug("Home", "saved " + name + " to the driver's Strike/logs");
                    saved = true;
                } catch (IOException | SecurityException e) {
                    destination.delete();
                    AppLog.warn("Home", "could not save " + name + " for the driver", e);
                    saved = false;
                }
                boolean done = saved;
                home.mainHandler.post(() -> {
                    home.basicReportBusy = false;
                    if (home.destroyed) {
                        return;
                    }
                    if (home.homeView != null) {
                        home.homeView.basicReportButton.setEnabled(true);
                    }
                    home.toast(done ? "Basic report saved to Strike/logs" : "No place to save the basic report");
                });
                return;
            }
            case 16: {
                // Reads the tunnel program's output: each line is kept, cleaned of secrets, for
                // the snapshot, and a line that reports a failure goes to the listener.
                RemoteAccessSession session = (RemoteAccessSession) this.target;
                q0.l_2 listener = (q0.l_2) this.argument;
                Process process = (Process) session.process;
                ApiHandler log = (ApiHandler) session.state;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        String printable = (String) ((Function1) session.pending).invoke(line);
                        synchronized (log) {
                            ArrayDeque lines = (ArrayDeque) log.source;
                            lines.addLast(printable);
                            // only the latest lines are kept
                            while (lines.size() > 50) {
                                lines.removeFirst();
                            }
                        }
                        String failure = (String) session.listener.d(line);
                        if (failure != null) {
                            listener.d(failure);
                        }
                    }
                } catch (IOException e) {
                    // The program closed its output.
                }
                return;
            }
            case 17: {
                // Copies a command's merged output into the buffer line by line.
                StringBuffer buffer = (StringBuffer) this.argument;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(((Process) this.target).getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        buffer.append(line).append('\n');
                    }
                } catch (IOException e) {
                    // The process closed its output; what was read stays in the buffer.
                }
                return;
            }
            case 19: {
                // A task accepted by submitTask; its permit is given back however it ends.
                PeerConnectionManager manager = (PeerConnectionManager) this.argument;
                try {
                    ((q0.a_2) this.target).a();
                } finally {
                    manager.permits.release();
                }
                return;
            }
            case 20: {
                // Releases the sessions of a closed manager, then lets stop() see it finished.
                PeerConnectionManager manager = (PeerConnectionManager) this.argument;
                try {
                    manager.releaseAll((List) this.target);
                } finally {
                    manager.readyLatch.countDown();
                }
                return;
            }
            case 23: {
                // The volume scan that discover2 started: its result replaces the known volumes.
                VolumeTracker tracker = (VolumeTracker) this.target;
                AccessHolder discovery = null;
                try {
                    discovery = (AccessHolder) ((app.call.Supplier) this.argument).get();
                } catch (RuntimeException e) {
                    System.out.println(System.currentTimeMillis() + " warn Storage the volume scan failed: " + e.getMessage());
                    System.out.flush();
                }
                synchronized (tracker.lock) {
                    long now = ((Number) tracker.clock.a()).longValue();
                    tracker.dirty = false;
                    tracker.firstSeen = now;
                    if (discovery != null) {
                        String listing = (String) discovery.helper;
                        String uuid = (String) discovery.state;
                        Map mounted;
                        if (listing != null) {
                            long nextCount = tracker.scanCount + 1L;
                            tracker.scanCount = nextCount;
                            tracker.cachedPath = listing;
                            tracker.cachedLabel = uuid;
                            tracker.lastChangeTime = nextCount;
                            tracker.lastSeen = now;
                            mounted = VolumeTracker.mountedVolumes(listing, uuid);
                        } else {
                            mounted = tracker.lastVolumes;
                        }
                        tracker.updateVolumes((LinkedHashMap) discovery.source, mounted);
                    }
                }
                return;
            }
            case 24: {
                // The dashboard WebView's car cookie: the services are poked, then the cookie the
                // local server knows the car by goes to the callback with whether the recorder
                // runs. A null callback has nothing to receive it.
                Function2 callback = (Function2) this.argument;
                if (callback == null) {
                    return;
                }
                StrikeServices services = (StrikeServices) this.target;
                String failure = ensureServices(services.app);
                AccessHolder access = services.carAccess;
                if (access != null) {
                    callback.invoke("strike_car=" + access.helper, failure == null);
                }
                return;
            }
            case 26: {
                // Pokes the services and hands the answer (shell connected, recorder running, and
                // what failed) to the callback on the main thread.
                StrikeServices services = (StrikeServices) this.target;
                boolean connected = services.app.shell.connect();
                String failure = ensureServices(services.app);
                new Handler(Looper.getMainLooper()).post(new CallbackTask((q0.q_2) this.argument, connected, failure == null, failure));
                return;
            }
            default:
                throw new IllegalArgumentException("TaskRunnable kind " + this.kind);
        }
    }

    // The CONNECTED card; ConnectionTask kind 1 closes it a few seconds later.
    private static void showConnected(ConnectionBanner banner) {
        banner.state = ConnectionState.CONNECTED;
        banner.problem = null;
        banner.wasProblem = false;
        banner.pendingSince = null;
        banner.refreshView();
        banner.handler.removeCallbacks(banner.retryListener);
        banner.handler.postDelayed(banner.retryListener, 4000L);
    }

    // The issue one reading shows, or null when Strike is connected and recording (or the recorder
    // was switched off by hand). tried: a retry has run since the problem was shown.
    private static ConnectionIssue connectionIssue(RecordingOptions status, boolean tried) {
        AdbState adb = status.profile;
        if (adb == null) {
            // ADB not sampled yet: only the recorder tells
            return status.enabled || status.loop ? null : ConnectionIssue.UNREACHABLE;
        }
        if (adb.portOpen) {
            return status.enabled || adb.recorder || status.loop ? null : ConnectionIssue.RECORDER;
        }
        if (adb.debugging == null) {
            return ConnectionIssue.UNREACHABLE;
        }
        if (adb.debugging.intValue() == 0) {
            if (!status.audio) {
                return ConnectionIssue.RESTORE_OFF;
            }
            return tried ? ConnectionIssue.DEBUGGING_REFUSED : ConnectionIssue.DEBUGGING_OFF;
        }
        if (!"running".equals(adb.service)) {
            if (adb.service == null) {
                return ConnectionIssue.UNREACHABLE;
            }
            // Strike restores ADB by itself only with the restore setting on; while the car is off
            // that waits for the car.
            if (!status.audio) {
                return ConnectionIssue.ADB_STOPPED_BY_HAND;
            }
            return Boolean.TRUE.equals(adb.carOn) ? ConnectionIssue.ADB_STOPPED : ConnectionIssue.ADB_RESTARTING;
        }
        // adbd runs but not on port 5555: only wireless debugging brings it back, which needs Wi-Fi
        // and the location permission to read it.
        if (!adb.wifi) {
            return ConnectionIssue.NEEDS_WIFI;
        }
        return status.motion ? ConnectionIssue.WIRELESS : ConnectionIssue.NOT_LISTENING_BY_HAND;
    }

    // Connects the app's shell and has the recorder started again if it does not answer; null when
    // it runs, else what failed.
    private static String ensureServices(StrikeApp app) {
        if (!app.shell.connect()) {
            return "the shell is not connected";
        }
        if (!RecorderRevival.instance.revive(app)) {
            return "the recorder could not be started";
        }
        return null;
    }
}
