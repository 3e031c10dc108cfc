// The runnables of AdbWatch, by kind: 0 brings the recorder back once the shell is back ("recorder-return");
// 1 the watch's worker: each queued settings change runs the ADB-loss monitor; 2 reconnects Strike when ADB returns.
package app.device2;

import com.brarobex.RecorderRevival;

import app.device.AppLog;

public final class AdbWatchTask implements Runnable {
    public final AdbWatch owner;
    public final int kind;

    public AdbWatchTask(AdbWatch owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                RecorderRevival.instance.revive(this.owner.app);
                return;
            case 1:
                try {
                    while (true) {
                        this.owner.queue.take();
                        this.owner.monitor.monitor(false);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            case 2:
                try {
                    boolean connected = this.owner.shell.reconnect();
                    AppLog.logTagged("AdbWatch", connected ? "Strike reconnected" : "Strike could not reconnect", !connected);
                    if (connected) {
                        new Thread(new AdbWatchTask(this.owner, 0), "recorder-return").start();
                    }
                } finally {
                    this.owner.reconnecting.set(false);
                }
                return;
            default:
                throw new IllegalStateException("No task for kind " + this.kind);
        }
    }
}
