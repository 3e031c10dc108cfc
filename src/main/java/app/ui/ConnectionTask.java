package app.ui;

import app.device.AppLog;
import app.device2.ShellExecutor;
import app.vehicle.AccessHolder;
import app.vehicle.TaskRunnable;
import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

public final class ConnectionTask implements Runnable {
    public final int kind;
    public final ConnectionBanner owner;

    public ConnectionTask(ConnectionBanner connectionBanner, int i) {
        this.kind = i;
        this.owner = connectionBanner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConnectionBanner connectionBanner = this.owner;
        RecordingOptions captureTask = null;
        // 0 schedules a status read, 1 acts once connected, 3 reads the status in the background; others ask for a reconnect
        switch (this.kind) {
            case 0:
                // Setting attached before submitting means a repeated post of kind 0 cannot queue
                // a second status read. Nothing here clears it.
                if (connectionBanner.visible && !connectionBanner.attached && !connectionBanner.ready) {
                    connectionBanner.attached = true;
                    connectionBanner.executor.execute(new ConnectionTask(connectionBanner, 3));
                    return;
                }
                return;
            case 1:
                // Acts only in the CONNECTED state, and any other state is silently ignored.
                if (connectionBanner.state == ConnectionState.CONNECTED) {
                    connectionBanner.onAction.post(new TaskRunner(connectionBanner, 2));
                    return;
                }
                return;
            case 2:
                try {
                    AccessHolder accessHolder = connectionBanner.check;
                    ((ShellExecutor) accessHolder.helper).reconnect();
                    RecorderRevival.instance.revive((StrikeApp) accessHolder.source);
                    return;
                } catch (RuntimeException e) {
                    e0.j_2 logger = AppLog.buffer;
                    AppLog.warn("Home", "could not ask Strike to connect again: " + e.getMessage(), null);
                    return;
                }
            case 3:
                // A failed read leaves captureTask null. The null result is still posted, so the
                // handler must accept it.
                try {
                    captureTask = connectionBanner.check.buildStatus();
                } catch (RuntimeException e2) {
                    e0.j_2 logger2 = AppLog.buffer;
                    AppLog.warn("Home", "could not read Strike's connection: " + e2.getMessage(), null);
                }
                // The status is read on the executor, and the result goes back through handler.
                connectionBanner.handler.post(new TaskRunnable(connectionBanner, captureTask, 12));
                return;
            default:
                // Same as kind 2. Failures are logged and swallowed, so the caller never sees
                // them.
                try {
                    AccessHolder accessHolder2 = connectionBanner.check;
                    ((ShellExecutor) accessHolder2.helper).reconnect();
                    RecorderRevival.instance.revive((StrikeApp) accessHolder2.source);
                    return;
                } catch (RuntimeException e3) {
                    e0.j_2 logger3 = AppLog.buffer;
                    AppLog.warn("Home", "could not ask Strike to connect again: " + e3.getMessage(), null);
                    return;
                }
        }
    }
}
