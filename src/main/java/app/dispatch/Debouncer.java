package app.dispatch;

import app.vehicle.ActionTask;
import app.vehicle.ProbeSupplier;
import app.vehicle.StrikeMapper;
import app.vehicle.TaskRouter;

public final class Debouncer {
    public boolean cancelled;
    public int generation;
    public WorkerTask pendingTask;
    public final TaskRouter timer;
    public final TaskRouter handler;
    public final ProbeSupplier onReady;
    public final ProbeSupplier onStop;
    public final StrikeMapper queue;
    public boolean scheduled;
    public volatile boolean stopped;
    public boolean running;
    // Started activities (MainActivity.onStart/onStop), and whether a WebView is attached.
    public int startCount;
    public boolean attached;
    public boolean pendingStart;
    public Debouncer(TaskRouter handler, ProbeSupplier onReady, ProbeSupplier onStop, TaskRouter timer, StrikeMapper queue) {
        this.handler = handler;
        this.onReady = onReady;
        this.onStop = onStop;
        this.timer = timer;
        this.queue = queue;
    }

    // Posts a single pending tick after 1000 ms unless one is already waiting.
    public final void schedule() {
        // A tick is posted only while scheduled is set and cancelled is not. A non-null
        // pendingTask means a tick is still outstanding.
        if (!scheduled || cancelled || pendingTask != null) return;
        WorkerTask runnable = new WorkerTask(0, this);
        // pendingTask is set before posting so that WorkerTask can tell by identity whether this
        // tick is still current.
        pendingTask = runnable;
        timer.invoke2(runnable, 1000L);
        handler.invoke2(Boolean.TRUE, new ActionTask(1, runnable));
    }

    // Arms the session for the attached WebView; a start asked for before attach waits for it.
    public final void start() {
        if (!attached) {
            pendingStart = true;
            return;
        }
        pendingStart = false;
        scheduled = true;
        if (stopped) schedule();
    }
}
