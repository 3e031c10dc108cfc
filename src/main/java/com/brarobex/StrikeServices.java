// The app's service client: the one "shell-connect" thread that the launcher, the home screen and the dashboard
// WebView hand their service work to (app.vehicle.TaskRunnable kinds 24 and 26 run on it), the browser access gate
// whose token the car's WebView sends, and the dashboard that StrikeApp starts: the hub behind the local server and
// the server on port 8090.
package com.brarobex;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.HttpServerTask;
import app.bridge.HubState;
import app.bridge.LiveStreamManager;
import app.bridge.RemoteHub;
import app.call.Supplier;
import app.device.AppLog;
import app.device2.DaemonAction;
import app.device2.DaemonClient;
import app.device2.ShellExecutor;
import app.device2.SurveillanceServer;
import app.online.OnlineAccess;
import app.report.AutostartHub;
import app.report.RecorderSession;
import app.storage.ElapsedRealtimeClock2;
import app.strike2.AccessGate;
import app.strike2.ClockNowFunction;
import app.strike2.StatusProvider;
import app.ui.ActionTask;
import app.update.DownloadHosts;
import app.update.UpdateSession;
import app.vehicle.AccessHolder;
import app.vehicle.NamedThreadFactory;
import app.vehicle.RemoteHandler;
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
        AutostartHub autostart = new AutostartHub(app, shell, new VehicleService(app, null, new DaemonAction(5), new DaemonAction(7)));
        // Not built here yet: the performance sensors, the analytics report, the camera recovery, the camera and
        // turn-signal settings, the model report and its upload; their routes fail, the others answer.
        RemoteHub hub = new RemoteHub(app, shell, new UpdateSession(app, shell, new DownloadHosts(null)),
                new RemoteHandler(online, this.carAccess, snapshot::get), autostart, null, null, null, null,
                new SurveillanceServer(app, shell, null), new RecorderSession(app, shell, online), null, null, snapshot,
                new LiveStreamManager(new DaemonClient(), null));
        autostart.hub = hub;
        sessions.hubState = new HubState(hub, null, null);
        this.hub = hub;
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
