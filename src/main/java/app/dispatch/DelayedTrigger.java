package app.dispatch;

/**
 * Posts one delayed task through the scheduler while the trigger is armed, enabled,
 * not suspended and not running, and no task is already pending.
 */
public final class DelayedTrigger {
    public final CallbackAdapter scheduler;
    public final WebViewCallback onStart;
    public final WebViewCallback onStop;
    public boolean enabled = true;
    public boolean armed;
    public boolean finished;
    public boolean suspended;
    // Set while the status poll holds the retry back; a tick then only reschedules.
    public boolean paused;
    public boolean running;
    public PageTask pendingTask;
    public long delayMillis = 1000L;

    public DelayedTrigger(
        CallbackAdapter scheduler,
        WebViewCallback onStart,
        WebViewCallback onStop
    ) {
        this.scheduler = scheduler;
        this.onStart = onStart;
        this.onStop = onStop;
    }

    /**
     * pendingTask is set before dispatching, so later calls return early until it is cleared.
     * delayMillis is not read here; the caller supplies the delay.
     */
    public final void scheduleDelayed(long delay) {
        if (suspended || !armed || !enabled || running || pendingTask != null) {
            return;
        }
        PageTask task = pendingTask = new PageTask(0, this);
        scheduler.dispatch(task, delay);
    }
}
