/*
 * Restarts the connection work when ADB comes back. cameBack checks that ADB is enabled and, if no
 * reconnect is already flagged, logs the event and hands an AdbWatchTask to a single named worker
 * thread. The constructor builds a WifiStrikeMonitor from four RecorderStep callbacks and two
 * bound-method tasks: one calls the shell executor's forget() and one calls this object's
 * cameBack().
 */
package app.device2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.brarobex.StrikeApp;

import app.diagnostics.StrikeSupport;
import app.device.AppLog;
import app.vehicle.NamedThreadFactory;
import app.vehicle.DispatchTask;
import app.lang.LazyHolder;
import app.device.AppLog;

public final class AdbWatch {

    public final StrikeApp app;
    public final ShellExecutor shell;
    public final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Raised by cameBack through compareAndSet, so when calls race only one of them queues a task;
     * cameBack itself never lowers it.
     */
    public final AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * A single thread, so queued reconnect tasks run one after another and off the caller's
     * thread.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    public final LazyHolder lazyStep = new LazyHolder(new RecorderStep(this, 1));
    public final WifiStrikeMonitor monitor;

    public AdbWatch(StrikeApp app, ShellExecutor shellExecutor) {
        this.app = app;
        this.shell = shellExecutor;
        RecorderStep recorderStep = new RecorderStep(this, 2);
        RecorderStep recorderStep2 = new RecorderStep(this, 3);
        RecorderStep recorderStep3 = new RecorderStep(this, 4);
        RecorderStep recorderStep4 = new RecorderStep(this, 5);
        DispatchTask dispatchTask = new DispatchTask(0, shellExecutor, ShellExecutor.class, "forget", "forget()V", 0, 0, 11);
        DispatchTask dispatchTask2 = new DispatchTask(0, this, AdbWatch.class, "cameBack", "cameBack()V", 0, 0, 12);
        ElapsedRealtimeClock2 watchClock = ElapsedRealtimeClock2.INSTANCE;
        this.monitor = new WifiStrikeMonitor(recorderStep, recorderStep2, recorderStep3, recorderStep4, dispatchTask, dispatchTask2);
    }

    public final void cameBack() {
        // The ADB check comes first, so while ADB is off the flag is left untouched and a later
        // call can still win it.
        if (StrikeSupport.isAdbEnabled(this.app) && this.reconnecting.compareAndSet(false, true)) {
            e0.j_2 output = AppLog.buffer;
            AppLog.logTagged("AdbWatch", "ADB is back; reconnecting Strike", false);
            AdbWatchTask adbWatchTask = new AdbWatchTask(this, 2);
            this.worker.execute(adbWatchTask);
        }
    }
}
