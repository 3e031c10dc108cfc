// The app's service client: the one "shell-connect" thread that the launcher, the home screen and the dashboard
// WebView hand their service work to (app.vehicle.TaskRunnable kinds 24 and 26 run on it), the browser access gate
// whose token the car's WebView sends, and the dashboard that StrikeApp starts: the hub behind the local server and
// the server on port 8090.
package com.brarobex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bridge.HttpServerTask;
import app.bridge.HubState;
import app.bridge.LiveStreamManager;
import app.bridge.RemoteHub;
import app.bridge.RootTask;
import app.bridge.ServiceCall;
import app.call.Supplier;
import app.camera.LensSession;
import app.camera.MediaRequestHandler;
import app.camera.PanelSizeProvider;
import app.device.SettingsStore;
import app.device.AppLog;
import app.device2.DaemonAction;
import app.device2.DaemonClient;
import app.device2.ProbeTask;
import app.device2.RecorderController;
import app.device2.ShellExecutor;
import app.device2.SurveillanceServer;
import app.dispatch.ActionDispatcher;
import app.dispatch.CallbackAdapter;
import app.dispatch.LambdaAdapter;
import app.dispatch.RouteDispatcher;
import app.online.OnlineAccess;
import app.report.AutostartHub;
import app.report.ChargeReport;
import app.report.RecorderSession;
import app.report.ReportUploader;
import app.report.SensorStatus;
import app.report.ShellRunner;
import app.report.StrikeReportService;
import app.report.TurnSignalHandler;
import app.storage.ElapsedRealtimeClock2;
import app.storage.PreferenceAction;
import app.storage.StorageCallbacks;
import app.storage.StorageHelper;
import app.strike2.AccessGate;
import app.strike2.CameraOpener;
import app.strike2.ClockNowFunction;
import app.strike2.StateSupplier;
import app.strike2.StatusProvider;
import app.ui.ActionTask;
import app.update.DownloadHosts;
import app.update.UpdateSession;
import app.vehicle.AccessHolder;
import app.vehicle.CarReadingSource;
import app.vehicle.LayerController;
import app.vehicle.NamedThreadFactory;
import app.vehicle.NetworkReportTask;
import app.vehicle.RecorderAction;
import app.vehicle.RemoteHandler;
import app.vehicle.TaskRouter;
import app.vehicle.VehicleService;

public final class StrikeServices {
    public final StrikeApp app;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
    // AccessHolder kind 12: the browser access code, the sockets of signed-in browsers, and in helper the token
    // the car's own WebView presents as its strike_car cookie.
    public final AccessHolder carAccess;
    public volatile RemoteHub hub;
    public volatile SurveillanceServer server;
    public volatile ServerSocket serverSocket;

    public StrikeServices(StrikeApp app) {
        this.app = app;
        this.carAccess = new AccessHolder(new AccessGate(new File(app.getNoBackupFilesDir(), "browser-access.json"),
                ElapsedRealtimeClock2.ELAPSED_REALTIME, ClockNowFunction.INSTANCE));
    }

    /** Builds the hub the dashboard answers from and serves it on port 8090; a port that cannot be bound is logged. */
    public void startDashboard() {
        StrikeApp app = this.app;
        ShellExecutor shell = app.shell;
        HubSessions sessions = new HubSessions(app);
        OnlineAccess online = new OnlineAccess(app, shell, sessions);
        Supplier snapshot = new ActionTask(0, online.monitor, StatusProvider.class, "snapshot", "snapshot()Lorg/json/JSONObject;", 0, 0, 16);
        VehicleService vehicle = new VehicleService(app, null, new DaemonAction(5), new DaemonAction(7));
        AutostartHub autostart = new AutostartHub(app, shell, vehicle);
        DaemonClient daemon = new DaemonClient();
        LayerController volumes = new LayerController(app, shell);
        // The load score reads the recording settings, the chip and the surveillance switch.
        SensorStatus sensors = new SensorStatus(new StateSupplier(new CameraOpener(new LensSession(null)), 1), new ProbeTask(31), new ProbeTask(32));
        // The analytics: the drive log, the recording volume's clips and events, the car's charge and 12 V battery.
        ChargeReport analytics = new ChargeReport(new TaskRouter(21), new app.vehicle.ActionTask(24, volumes), new app.vehicle.ActionTask(20, volumes),
                new RootTask(0, vehicle, VehicleService.class, "vehicleStatus", "vehicleStatus()Lcom/brarobex/vehicle/VehicleStatus;", 0, 0, 19),
                new RootTask(0, vehicle, VehicleService.class, "auxBattery", "auxBattery()Lkotlin/Pair;", 0, 0, 20), false);
        // The camera and turn-signal settings: the settings file, written through the shell, and the camera daemon.
        TurnSignalHandler camera = new TurnSignalHandler(new RouteDispatcher(2, SettingsStore.INSTANCE, SettingsStore.class, "getString",
                "getString(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", 0, 0, 23), new CallbackAdapter(3, shell),
                new CarReadingSource(vehicle, 9), PanelSizeProvider.instance,
                new RootTask(0, daemon, DaemonClient.class, "status", "status()Lorg/json/JSONObject;", 0, 0, 17),
                new RouteDispatcher(2, daemon, DaemonClient.class, "turnPreview", "turnPreview(Ljava/lang/String;Lorg/json/JSONArray;)Lorg/json/JSONObject;", 0, 0, 29),
                new ServiceCall(1, daemon, DaemonClient.class, "turnPlace", "turnPlace(Lorg/json/JSONArray;)Lorg/json/JSONObject;", 0, 0, 10),
                new RootTask(0, daemon, DaemonClient.class, "turnStop", "turnStop()Lorg/json/JSONObject;", 0, 0, 18));
        // The camera recovery: shell commands and their exit codes, the gear and ACC, the "Recovery" log, the
        // "feed-recovery" delay and the flag held while the car's screen restarts.
        MediaRequestHandler recovery = new MediaRequestHandler(new PreferenceAction(3, shell), new CarReadingSource(vehicle, 9),
                new StorageCallbacks(9), new TaskRouter(22), new AtomicBoolean());
        RecorderSession daemons = new RecorderSession(app, shell, online);
        // The release host's latest-release JSON is the update.releaseUrl setting; none is set by default.
        RemoteHub hub = new RemoteHub(app, shell, new UpdateSession(app, shell, new DownloadHosts(SettingsStore.getString("update.releaseUrl", ""))),
                new RemoteHandler(online, this.carAccess, snapshot::get), autostart, sensors, analytics, recovery, camera,
                new SurveillanceServer(app, shell, new ProbeTask(34)), daemons, null, null, snapshot,
                new LiveStreamManager(daemon, new RootTask(0, daemons.controller, RecorderController.class, "isOff", "isOff()Z", 0, 0, 22)));
        // The model report: its commands run through the shell, the car's and the camera daemon's readings; the Relay
        // upload sends the zip it built. With no versionName the version is "", as the daemon takes it. It is built
        // after the hub, through which it saves to driver storage and reads remote access and the storage verdict. Its
        // DispatchTask and CacheEntryProvider are null: nothing in the report reads them.
        PackageInfo installed;
        try {
            installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        StrikeReportService report = new StrikeReportService(installed.versionName != null ? installed.versionName : "",
                new RouteDispatcher(2, new ShellRunner(shell), ShellRunner.class, "runCommand", "runCommand(JLjava/lang/String;)Lcom/brarobex/report/CommandOutput;", 0, 0, 20),
                new RootTask(0, daemon, DaemonClient.class, "report", "report()Lorg/json/JSONObject;", 0, 0, 23), null,
                new ActionDispatcher(hub, shell, 0),
                new RouteDispatcher(2, hub.logger, LayerController.class, "savedRecord", "savedRecord(Ljava/lang/String;J)Ljava/lang/String;", 0, 0, 30),
                null, new ProbeTask(35), new ActionDispatcher(app, vehicle, 6), new CarReadingSource(vehicle, 6), new ProbeTask(36),
                new NetworkReportTask(app, 2), new CarReadingSource(vehicle, 7),
                new RootTask(0, vehicle, VehicleService.class, "vehicleStatus", "vehicleStatus()Lcom/brarobex/vehicle/VehicleStatus;", 0, 0, 19),
                installed.firstInstallTime, installed.lastUpdateTime,
                new RootTask(0, daemon, DaemonClient.class, "status", "status()Lorg/json/JSONObject;", 0, 0, 17),
                new CarReadingSource(vehicle, 8), new RootTask(0, vehicle, VehicleService.class, "directReads", "directReads()Ljava/util/List;", 0, 0, 25),
                new ProbeTask(37), new ProbeTask(38), new LambdaAdapter(online.monitor, hub, 15), new ProbeTask(39),
                new RootTask(0, vehicle, VehicleService.class, "bydDevices", "bydDevices()Ljava/util/List;", 0, 0, 24),
                app.getApplicationInfo().uid, new RecorderAction(19, hub), new TaskRouter(20));
        ReportUploader relay = new ReportUploader(new RootTask(0, report, StrikeReportService.class, "relayReport", "relayReport()Lkotlin/Pair;", 0, 0, 21), new ProbeTask(33));
        hub.reportHub = report;
        hub.heldState = relay;
        autostart.hub = hub;
        sessions.hubState = new HubState(hub, null, null);
        this.hub = hub;
        // The daemon records into the folders of the volumes the settings choose, published once the volumes are read.
        this.executor.execute(() -> {
            ((StorageHelper) hub.deviceInfo.second).refresh(shell);
            hub.logger.publishEventsDir(shell);
        });
        online.start();
        SurveillanceServer server = new SurveillanceServer(hub, this.carAccess);
        this.server = server;
        ServerSocket socket = null;
        try {
            // Clip transfers write to the accepted sockets' channels, so the server socket comes from a channel.
            socket = ServerSocketChannel.open().socket();
            socket.bind(new InetSocketAddress(8090));
        } catch (IOException e) {
            AppLog.warn("HttpServer", "The dashboard could not listen on port 8090", e);
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
            return;
        }
        this.serverSocket = socket;
        new Thread(new HttpServerTask(server, socket, 0), "strike-http").start();
        new Thread(new HttpServerTask(server, socket, 1), "strike-http-sweep").start();
    }
}
