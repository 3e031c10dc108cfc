// The app process's watch over its storage and ADB: the shells it lists volumes and repairs mounts with, the storage
// recovery, the daemon client that keeps a card's recovery lease, the USB reader reset, and the last ADB sample.
package app.storage;

import app.device2.AdbWatcher;
import app.device2.DaemonClient;
import app.device2.ShellExecutor;
import app.vehicle.AccessHolder;

public final class DeviceMonitor {
    public final ShellExecutor shell;
    public final ShellExecutor config;
    public final ReportBody storageRecovery;
    public final DaemonClient cardRecovery;
    public final AccessHolder captureController;
    public final AdbWatcher status;

    public DeviceMonitor(ShellExecutor shell, ShellExecutor config, ReportBody storageRecovery, DaemonClient cardRecovery,
                         AccessHolder captureController, AdbWatcher status) {
        this.shell = shell;
        this.config = config;
        this.storageRecovery = storageRecovery;
        this.cardRecovery = cardRecovery;
        this.captureController = captureController;
        this.status = status;
    }
}
