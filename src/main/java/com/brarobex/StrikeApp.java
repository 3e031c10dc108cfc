// The app process's Application: it keeps the support state that the launcher reports to (permissions, ADB,
// foreground) for as long as the process lives, the service client, and the connection check the home
// screen reads.
package com.brarobex;

import android.app.Application;

import app.device2.AdbWatch;
import app.device2.AdbWatcher;
import app.device2.DaemonClient;
import app.device2.ShellExecutor;
import app.diagnostics.StrikeSupport;
import app.storage.CardRecoveryHandler;
import app.storage.CardScanState;
import app.storage.DeviceMonitor;
import app.strike.StrikeUtilsKt;
import app.ui.ActionTask;
import app.vehicle.AccessHolder;
import app.vehicle.DaemonCallback;
import app.vehicle.NamedThreadFactory;

public class StrikeApp extends Application {
    // The AccessHolder kind of the connection check (source the app, helper the shell, state the device monitor).
    public static final int CONNECTION_CHECK = 7;

    private StrikeSupport appState;
    private StrikeServices services;
    public ShellExecutor shell;
    public DeviceMonitor deviceMonitor;
    public AdbWatch adbWatch;
    public volatile AccessHolder connectionCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        StrikeUtilsKt.installCrashHandler(getFilesDir());
        appState = new StrikeSupport(this);
        services = new StrikeServices(this);
        // The app's own ADB key lives in its files folder.
        shell = new ShellExecutor(getFilesDir());
        // Not built here yet: the storage recovery, which only the app-side mount repair reads, and which nothing runs.
        DaemonClient daemon = new DaemonClient();
        deviceMonitor = new DeviceMonitor(shell, shell, null, daemon, new AccessHolder(this, shell, null, 0), new AdbWatcher(this, shell));
        Thread cardRecovery = new Thread(new CardScanState(
                new ActionTask(0, daemon, DaemonClient.class, "beginRecovery", "beginRecovery()Ljava/lang/String;", 0, 0, 10),
                new CardRecoveryHandler(deviceMonitor, 0),
                new DaemonCallback(1, daemon, DaemonClient.class, "endRecovery", "endRecovery(Ljava/lang/String;)V", 0, 0, 24),
                new CardRecoveryHandler(deviceMonitor, 1)), "card-recovery");
        cardRecovery.setDaemon(true);
        cardRecovery.start();
        adbWatch = new AdbWatch(this, shell);
        adbWatch.lazyStep.getValue();
        // The hub and the local server are built off the main thread; the shell connects only when first used.
        new NamedThreadFactory(25).newThread(services::startDashboard).start();
    }

    public StrikeSupport appState() {
        return appState;
    }

    public StrikeServices services() {
        return services;
    }

    // Made once, on first use: what buildStatus reads is the shell's recorder state and the device monitor's ADB state.
    public synchronized void ensureConnectionCheck() {
        if (connectionCheck == null) {
            connectionCheck = new AccessHolder(this, shell, deviceMonitor, CONNECTION_CHECK);
        }
    }
}
