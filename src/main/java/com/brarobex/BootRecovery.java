// The job that brings the recorder back after the head unit boots: it revives the daemon off the main thread
// and finishes the job, asking for a retry when the daemon could not be started.
package com.brarobex;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.diagnostics.DebugLog;
import app.dispatch.LambdaAdapter;

public final class BootRecovery extends JobService {
    public volatile boolean jobRunning;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (this.jobRunning) {
            DebugLog.INSTANCE.log("job already running");
            return false;
        }
        this.jobRunning = true;
        DebugLog.INSTANCE.log("job started");
        LambdaAdapter finish = new LambdaAdapter(this, params, 2);
        Thread worker = new Thread(() -> {
            boolean revived;
            try {
                revived = RecorderRevival.instance.revive((StrikeApp) getApplication());
            } catch (RuntimeException e) {
                DebugLog.INSTANCE.log("revive failed: " + e.getMessage());
                revived = false;
            }
            finish.apply2(!revived);
        }, "boot-recovery");
        worker.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        this.jobRunning = false;
        DebugLog.INSTANCE.log("job stopped");
        return true;
    }
}
