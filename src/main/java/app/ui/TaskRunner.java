/*
 * Runs one of three ConnectionBanner actions chosen by kind and returns Unit. Kind 0 keeps the
 * current problem as pendingProblem when the banner is in PROBLEM or TRYING, clears pendingSince
 * and hides the banner. Kind 1 starts a retry, and any other kind just hides it.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;

import app.call.Supplier;

import kotlin.Unit;

public final class TaskRunner implements Supplier{
    public final ConnectionBanner owner;

    public TaskRunner(ConnectionBanner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    public final int kind;
    @Override
    public final Object get() {
        ConnectionBanner ext;
        int i = this.kind;
        if (i != 0){
            if (i != 1) {
                this.owner.hide();
            } else {
                ext = this.owner;
                ConnectionTask runnable = ext.dismissListener;
                Handler h = ext.handler;
                // Only a banner in PROBLEM that is not ready retries; otherwise kind 1 does
                // nothing.
                if (ext.state == ConnectionState.PROBLEM && !ext.ready) {
                    ext.state = ConnectionState.TRYING;
                    // The retry deadline is 30 s past elapsedRealtime, e.g. 35000 at an uptime of
                    // 5000 ms. The retry task then runs on the executor.
                    ext.pendingSince = Long.valueOf(SystemClock.elapsedRealtime() + 30000L);
                    ext.refreshView();
                    ext.executor.execute(new ConnectionTask(ext, 2));
                    // Removing before posting leaves a single pending dismiss callback, due 1 s
                    // later.
                    h.removeCallbacks(runnable);
                    h.postDelayed(runnable, 1000L);
                }
                return Unit.INSTANCE;
            }
        }else {
            ext = this.owner;
                if (ext.state == ConnectionState.PROBLEM || ext.state == ConnectionState.TRYING) {
                    ext.pendingProblem = ext.problem;
                }
                ext.pendingSince = null;
                ext.hide();
        }
        return Unit.INSTANCE;
    }
}
