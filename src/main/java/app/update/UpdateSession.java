// The self-update: what the release host offers, the download of its APK and the hand-over to
// the install script. Its JSON is the "updates" status the dashboard and the home screen read.
package app.update;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.AppLog;
import app.device2.Paths;
import app.device2.ShellExecutor;
import app.strike.MapUtils;
import app.strike.StrikeUtilsKt;
import app.vehicle.ActionTask;

public final class UpdateSession {
    public final Context context;
    public final ShellExecutor shell;
    // The installed versionName ("" without one), read again when an install returns.
    public String currentVersion;
    public final DownloadHosts releaseSource;
    public final DownloadHosts downloader;
    public final UpdateSession downloadVerifier = this;
    public final UpdateSession installVerifier = this;
    public final q0.a_2 clock = TimeSource.INSTANCE;
    // Kept in the app's external files, where the shell can read it for the install.
    public final File targetFile;
    public final ArrayList<Runnable> listeners = new ArrayList<>();
    // A release check is running.
    public boolean busy;
    // "downloading" or "installing" while that stage runs.
    public String stage;
    public boolean downloaded;
    public long downloadedBytes;
    public ReleaseInfo release;
    public String etag;
    public long checkedAt;
    public String statusMessage = "";

    public UpdateSession(Context context, ShellExecutor shell, DownloadHosts releaseHost) {
        this.context = context;
        this.shell = shell;
        this.releaseSource = releaseHost;
        this.downloader = releaseHost;
        this.currentVersion = installedVersion(context);
        File dir = context.getExternalFilesDir(null);
        this.targetFile = new File(dir != null ? dir : context.getFilesDir(), "Strike.apk");
    }

    static String installedVersion(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return version != null ? version : "";
    }

    public final synchronized boolean isRunning() {
        return this.stage != null;
    }

    public final synchronized boolean isInstalling() {
        return "installing".equals(this.stage);
    }

    public final void notifyListeners() {
        ArrayList<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(this.listeners);
        }
        for (Runnable listener : copy) {
            listener.run();
        }
    }

    /** Asks the release host again unless a check ran in the last six hours; force skips the wait. */
    public final void check(boolean force) {
        synchronized (this) {
            if (this.busy || (!force && ((Number) this.clock.call()).longValue() - this.checkedAt < 21600000L)) {
                return;
            }
            this.busy = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ActionTask(25, UpdateSession.this).get();
                } catch (Throwable e) {
                    AppLog.warn("Update", "could not check for an update: " + e.getMessage(), null);
                    synchronized (UpdateSession.this) {
                        UpdateSession.this.statusMessage = "Could not reach the release host";
                    }
                } finally {
                    synchronized (UpdateSession.this) {
                        UpdateSession.this.busy = false;
                    }
                    notifyListeners();
                }
            }
        }, "strike-update-check").start();
    }

    /** Runs one stage (download or install) on a thread of its own; callers hold the lock. */
    public final synchronized void runStage(String name, q0.a_2 task) {
        this.stage = name;
        this.statusMessage = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.a();
                    AppLog.info("Update", name + " finished");
                } catch (Throwable e) {
                    AppLog.warn("Update", name + " failed: " + e.getMessage(), null);
                    synchronized (UpdateSession.this) {
                        UpdateSession.this.statusMessage = e.getMessage() != null ? e.getMessage() : name + " failed";
                    }
                } finally {
                    synchronized (UpdateSession.this) {
                        UpdateSession.this.stage = null;
                    }
                    notifyListeners();
                }
            }
        }, "strike-update").start();
        notifyListeners();
    }

    public final synchronized JSONObject toJson(boolean withNotes) {
        ReleaseInfo latest = this.release;
        try {
        JSONObject json = new JSONObject()
                .put("available", latest != null && MapUtils.compareVersions(latest.version, this.currentVersion) > 0)
                .put("busy", this.busy || this.stage != null)
                .put("phase", this.stage != null ? this.stage : this.busy ? "checking" : this.downloaded ? "ready" : "idle")
                .put("current", this.currentVersion)
                .put("latest", latest != null ? latest.version : JSONObject.NULL)
                .put("ready", this.downloaded)
                .put("downloadedBytes", this.downloadedBytes)
                .put("bytes", latest != null ? latest.bytes : 0L)
                .put("checkedAt", this.checkedAt)
                .put("message", this.statusMessage);
        if (withNotes && latest != null) {
            json.put("notes", latest.notes);
        }
        return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the APK against the release; throws IllegalArgumentException when it does not match. */
    public final void verify(File apk, ReleaseInfo release) {
        StrikeUtilsKt.verifyUpdate(this.context, apk, release);
    }

    public final void discard() {
        this.targetFile.delete();
        synchronized (this) {
            this.downloadedBytes = 0L;
        }
    }

    /**
     * Copies the verified APK beside the install script in the shell's folder and starts the
     * script detached, since installing ends this process; a failure code it records is reported.
     */
    public final void install() throws IOException, InterruptedException {
        byte[] idBytes = new byte[16];
        new SecureRandom().nextBytes(idBytes);
        StringBuilder id = new StringBuilder();
        for (byte b : idBytes) {
            id.append(String.format("%02x", b & 255));
        }
        String dir = Paths.baseDir + "/update-" + id;
        File script = new File(this.targetFile.getParentFile(), "install.sh");
        app.io.FileIo.writeText(script, InstallScript.buildScript(id.toString()));
        Integer copied = this.shell.runForExitCode("mkdir -p '" + dir + "' && cp '" + this.targetFile.getPath() + "' '" + dir
                + "/Strike.apk' && cp '" + script.getPath() + "' '" + dir + "/install.sh'", false);
        if (copied == null || copied.intValue() != 0) {
            throw new IOException("Strike could not hand the update to the shell");
        }
        Integer started = this.shell.runForExitCode("nohup setsid sh '" + dir + "/install.sh' > /dev/null 2>&1 &", false);
        if (started == null || started.intValue() != 0) {
            throw new IOException("Strike could not start the install");
        }
        // On a car success ends this process; where the app lives on, it takes the installed version again.
        long deadline = System.currentTimeMillis() + 120000L;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(1000L);
            String result = this.shell.run("cat '" + InstallScript.resultPath + "' 2>/dev/null");
            if (result != null && result.trim().startsWith(id + ":")) {
                String code = result.trim().substring(id.length() + 1);
                if (!code.equals("0")) {
                    throw new IOException("Android refused the update (pm install exit " + code + ")");
                }
                synchronized (this) {
                    this.currentVersion = installedVersion(this.context);
                    this.downloaded = false;
                }
                discard();
                return;
            }
        }
        throw new IOException("The install did not finish in two minutes");
    }
}
