// The app's service that brings the recorder back: while enabled (kept in its preferences) each start claims
// parked power under a wake lock, revives the daemon on its own handler thread, reports "ready" or
// "not ready" as its status, and lets the power go again.
package com.brarobex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;

import app.device.AppLog;
import app.vehicle.ActionTask;
import app.vehicle.RecorderAction;

public final class RecorderRecoveryService extends Service {
    // How long one revival may hold the wake lock.
    private static final long WAKE_MS = 60000L;

    public volatile String status = "not ready";
    private SharedPreferences prefs;
    private HandlerThread thread;
    private Handler handler;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        this.prefs = getSharedPreferences("recorder-recovery", Context.MODE_PRIVATE);
        this.thread = new HandlerThread("recorder-recovery");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "strike:recorder-recovery");
        this.wakeLock.setReferenceCounted(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean enabled = (Boolean) new ActionTask(7, this.prefs).get();
        if (intent != null && intent.hasExtra("enabled")) {
            enabled = intent.getBooleanExtra("enabled", enabled);
            new RecorderAction(3, this.prefs).invoke(enabled);
        }
        if (!enabled) {
            setStatus("off");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new RecorderAction(10, this.handler).invoke((Runnable) () -> recover(startId));
        return START_STICKY;
    }

    private void recover(int startId) {
        boolean ready = false;
        try {
            new RecorderAction(9, this.wakeLock).invoke(WAKE_MS);
            ready = RecorderRevival.instance.revive((StrikeApp) getApplication());
        } catch (RuntimeException e) {
            AppLog.warn("Recorder", "recorder recovery failed: " + e.getMessage(), e);
        } finally {
            try {
                new ActionTask(10, this.wakeLock).get();
            } catch (RuntimeException e) {
                AppLog.warn("Recorder", e.getMessage(), null);
            }
        }
        new RecorderAction(2, this).invoke(ready);
        stopSelf(startId);
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void onDestroy() {
        new ActionTask(11, this.thread).get();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
