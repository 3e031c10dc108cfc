// Daemon helpers the minifier gathered into one class: the command port's JSON replies, log lines by level,
// command output cleanup and atomic state-file writes.
package app.device2;

import app.device.AppLog;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.json.JSONException;
import org.json.JSONObject;

public final class Notifications {
    // The payload KeepAwakeController pings vehicle property 348127240 with; the first commit does not hold its
    // value, so it stays blank.
    public static final byte[] MAGIC = new byte[0];

    private Notifications() {
    }

    // The reply DaemonClient.isOk accepts.
    public static JSONObject okJson() {
        try {
            return new JSONObject().put("status", "ok");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject errorJson(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // level is "debug", "info", "warn" or "error".
    public static void logLine(String level, String tag, String message) {
        switch (level) {
            case "error":
                AppLog.error(tag, message, null);
                break;
            case "warn":
                AppLog.warn(tag, message, null);
                break;
            case "info":
                AppLog.info(tag, message);
                break;
            default:
                AppLog.debug(tag, message);
        }
    }

    // Command output without its surrounding blank space; null when there is none.
    public static String normalizeMessage(String output) {
        if (output == null) {
            return null;
        }
        String trimmed = output.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    // Writes beside the file and moves it into place, so a reader never sees half a file.
    public static void writeFileAtomically(File file, String text, String key) {
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            tmp.delete();
            AppLog.warn("State", "could not save " + key + ": " + e.getMessage(), null);
        }
    }
    // How old the newest camera frame or encoder output may be for surveillance to count as working.
    private static final long FLOW_MS = 5000L;

    /**
     * Whether parked surveillance is really at work this pass: continuous mode needs a recording
     * target and a ready recorder whose encoder put out data lately; smart mode needs fresh camera
     * frames and either a live event or a recorder ready to start one. Off never fires.
     */
    public static boolean shouldFire(RecordMode mode, app.storage.ClipTrigger trigger, boolean liveEvent,
            boolean recorderReady, boolean eventClipReady, long lastFrameMs, long lastOutputMs, long now) {
        switch (mode) {
            case CONTINUOUS:
                return trigger != null && recorderReady && lastOutputMs > 0L && now - lastOutputMs < FLOW_MS;
            case SMART:
                boolean framesFlow = lastFrameMs > 0L && now - lastFrameMs < FLOW_MS;
                return framesFlow && (liveEvent || eventClipReady || recorderReady);
            default:
                return false;
        }
    }
}
