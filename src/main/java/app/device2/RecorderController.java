// The camera recorder as the app sees it: the last status the daemon gave on its command port and the
// state drawn from it. A start or restart carries a generation, so a later change cancels a pending one.
package app.device2;

import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.device.AppLog;
import app.vehicle.NamedThreadFactory;

public final class RecorderController {
    // A recorder asked to start that has not answered within this time counts as broken.
    public static final long START_GRACE_MS = 60000L;

    public final ShellExecutor shell;
    public final DaemonClient client = new DaemonClient();
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));
    public long generation;
    // When the last start was asked for (elapsed realtime); null once the recorder answered.
    public Long pendingStart;
    public RecorderState state = RecorderState.OFF;
    public boolean restarting;
    public String restartReason;
    // The daemon's last status reply, null while it does not answer.
    public JSONObject current;
    public long polledAt;

    public RecorderController(ShellExecutor shell) {
        this.shell = shell;
    }

    /** Asks the daemon for its status now and updates the state; the reply, or null when it did not answer. */
    public JSONObject poll() {
        JSONObject reply = DaemonClient.sendCommand(this.client, "status");
        boolean answered = DaemonClient.isOk(reply);
        // Launches are stopped while the sentinel is there, and there is nothing to launch before the script is.
        boolean stopped = new File(LabelList.SENTINEL_PATH).exists() || !new File(LabelList.SCRIPT_PATH).exists();
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            this.current = answered ? reply : null;
            this.polledAt = now;
            if (this.restarting) {
                this.state = RecorderState.STARTING;
            } else if (answered) {
                this.state = RecorderState.RUNNING;
                this.pendingStart = null;
                this.restartReason = null;
            } else if (stopped) {
                this.state = RecorderState.OFF;
            } else if (this.pendingStart != null && now - this.pendingStart.longValue() < START_GRACE_MS) {
                this.state = RecorderState.STARTING;
            } else {
                this.state = RecorderState.BROKEN;
            }
            return this.current;
        }
    }

    /** The daemon's status, asked again when the last reply is over 2 s old; null while it does not answer. */
    public JSONObject currentJson() {
        synchronized (this) {
            long age = SystemClock.elapsedRealtime() - this.polledAt;
            if (this.polledAt != 0 && 0 <= age && age < 2000) {
                return this.current;
            }
        }
        return poll();
    }

    /** Asks the daemon to finish its clip and exit. */
    public void stop(String reason) {
        if (reason.length() != 0) {
            AppLog.info("Recorder", "stopping the recorder: " + reason);
        }
        DaemonClient.sendCommand(this.client, "shutdown");
    }
}
