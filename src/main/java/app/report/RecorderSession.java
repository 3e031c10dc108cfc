// The services as the dashboard sees them (the camera recorder, surveillance, the shell and remote access),
// the switch that starts and stops the recorder, its cameras, and Strike's log: the recorder's own lines
// merged with the app's.
package app.report;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.device.AppLog;
import app.device.LogRecord;
import app.device.SettingsStore;
import app.device2.LabelList;
import app.device2.Paths;
import app.device2.RecorderController;
import app.device2.RecorderState;
import app.device2.ShellExecutor;
import app.online.OnlineAccess;
import app.vehicle.StrikeMapper;
import kotlin.jvm.functions.Function1;

public final class RecorderSession {
    // The recorder's output, as its launcher writes it; the part before the last rotation is LOG_PATH + ".1".
    public static final String LOG_PATH = Paths.baseDir + "/strike_cam.log";
    // A recorder line: the time in ms, the level, the tag and the message.
    private static final Pattern RECORDER_LINE = Pattern.compile("^(\\d+) ([a-z]+) (\\S+) (.*)$");

    public final Context context;
    public final ShellExecutor shell;
    // Whether the shell accepted Strike's key.
    public final ShellExecutor source;
    public final RecorderController controller;
    public final OnlineAccess online;

    public RecorderSession(Context context, ShellExecutor shell, OnlineAccess online) {
        this.context = context;
        this.shell = shell;
        this.source = shell;
        this.controller = new RecorderController(shell);
        this.online = online;
    }

    /** Asks the recorder for its state again, after a change that may have moved it. */
    public void refresh() {
        this.controller.executor.execute(new Runnable() {
            @Override
            public void run() {
                RecorderSession.this.controller.poll();
            }
        });
    }

    /** After the recorder was restarted: what this session knew of it is stale, so it is asked again. */
    public void restart() {
        refresh();
    }

    /** The four services and how many of them run; the listing is the same from every screen. */
    public HttpResponse daemons(boolean fromCar) {
        try {
            this.controller.poll();
            RecorderState recorder;
            String reason;
            synchronized (this.controller) {
                recorder = this.controller.state;
                reason = this.controller.restartReason;
            }
            String recorderState = recorder.name().toLowerCase(Locale.ROOT);
            // Surveillance runs inside the recorder, so it follows the recorder while it is switched on.
            String surveillanceState = SettingsStore.getBoolean("surveillance.enabled", false) ? recorderState : "off";
            String shellState = this.source.isAuthorised() ? "running" : "off";
            String onlineState;
            switch (this.online.describe().optString("state")) {
                case "ready":
                    onlineState = "running";
                    break;
                case "starting":
                case "connecting":
                    onlineState = "starting";
                    break;
                case "broken":
                    onlineState = "broken";
                    break;
                default:
                    onlineState = "off";
                    break;
            }
            JSONArray services = new JSONArray();
            JSONObject recorderJson = new JSONObject().put("id", "recorder").put("state", recorderState);
            if (reason != null) {
                recorderJson.put("reason", reason);
            }
            services.put(recorderJson);
            services.put(new JSONObject().put("id", "surveillance").put("state", surveillanceState));
            services.put(new JSONObject().put("id", "shell").put("state", shellState));
            services.put(new JSONObject().put("id", "online").put("state", onlineState));
            int running = 0;
            String health = "ok";
            for (int i = 0; i < services.length(); i++) {
                String state = services.getJSONObject(i).getString("state");
                if (state.equals("running")) {
                    running++;
                } else if (state.equals("broken")) {
                    health = "broken";
                } else if (state.equals("starting") && !health.equals("broken")) {
                    health = "starting";
                }
            }
            JSONObject out = new JSONObject().put("running", running).put("total", services.length())
                    .put("health", health).put("services", services);
            return json(200, out);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Switches the recorder on or off (form field enabled). Off leaves the sentinel that stops its launches and
     * asks it to finish its clip and exit; on removes the sentinel and starts it. Answers with the services.
     */
    public HttpResponse setRecorder(String body) {
        String value = HttpUtils.getFormValue(body, "enabled");
        if (value == null) {
            return text(400, "No state given");
        }
        boolean enabled = value.equals("true");
        RecorderController recorder = this.controller;
        synchronized (recorder) {
            recorder.generation++;
            recorder.restarting = false;
            recorder.restartReason = null;
            recorder.pendingStart = enabled ? Long.valueOf(SystemClock.elapsedRealtime()) : null;
            recorder.state = enabled ? RecorderState.STARTING : RecorderState.OFF;
        }
        // On goes through the revival, which writes the launcher first where none was written yet.
        String command = enabled ? "rm -f '" + LabelList.SENTINEL_PATH + "'" : "touch '" + LabelList.SENTINEL_PATH + "'";
        Integer exitCode = this.shell.runForExitCode(command, false);
        if (exitCode == null || exitCode.intValue() != 0 || enabled && !RecorderRevival.instance.revive((StrikeApp) this.context.getApplicationContext())) {
            refresh();
            return text(503, enabled ? "Could not start the recorder" : "Could not stop the recorder");
        }
        if (!enabled) {
            recorder.stop("switched off");
        }
        AppLog.info("Recorder", enabled ? "the recorder was switched on" : "the recorder was switched off");
        return daemons(false);
    }

    // The car's own features the dashboard and the phone switch. Nothing here reaches the car's switch for them, so
    // the driver's choice is kept in the settings as byd.<feature>.
    public static final String[] BYD_FEATURES = {"dashcam", "trafficMonitor", "navigation", "wakeWord"};

    /** Each BYD feature and whether it is on. */
    public HttpResponse byd() {
        try {
            JSONObject features = new JSONObject();
            for (String feature : BYD_FEATURES) {
                features.put(feature, SettingsStore.getBoolean("byd." + feature, false));
            }
            return json(200, new JSONObject().put("features", features));
        } catch (JSONException e) {
            return text(500, "Could not read the features");
        }
    }

    /** Switches one BYD feature by the form's enabled=true|false; answers with the features. */
    public HttpResponse bydAction(String feature, String body) {
        if (!java.util.Arrays.asList(BYD_FEATURES).contains(feature)) {
            return text(404, "No such feature");
        }
        String value = HttpUtils.getFormValue(body, "enabled");
        if (value == null) {
            return text(400, "No state given");
        }
        if (!SettingsStore.write(this.shell, "byd." + feature, value.equals("true"), false)) {
            return text(503, "Could not save the feature");
        }
        return byd();
    }

    /** The recorder's cameras for the live view; 503 while the recorder does not answer. */
    public HttpResponse cameras() {
        JSONObject reply = this.controller.currentJson();
        if (reply == null) {
            return text(503, "The recorder is not running");
        }
        try {
            JSONArray cameras = reply.optJSONArray("cameras");
            JSONObject out = new JSONObject().put("cameras", cameras != null ? cameras : new JSONArray());
            String reason = reply.optString("camerasReason");
            if (reason.length() != 0) {
                out.put("camerasReason", reason);
            }
            return json(200, out);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public HttpResponse logs() {
        String log = logText();
        if (log == null) {
            return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
        }
        return new HttpResponse(200, "text/plain; charset=utf-8", log.getBytes(StandardCharsets.UTF_8), null, null, 24);
    }

    /** The log as a file to download. */
    public HttpResponse exportLogs() {
        String log = logText();
        if (log == null) {
            return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
        }
        String disposition = "attachment; filename=\"" + fileName() + "\"";
        return new HttpResponse(200, "text/plain; charset=utf-8", log.getBytes(StandardCharsets.UTF_8), null,
                Collections.singletonMap("Content-Disposition", disposition), 8);
    }

    /** Saves the log to the driver's Strike/logs; 507 when it cannot be written there. */
    public HttpResponse saveLogs() {
        String log = logText();
        if (log == null) {
            return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
        }
        String name = fileName();
        File destination = new File(Environment.getExternalStorageDirectory(), "Strike/logs/" + name);
        try {
            File parent = destination.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent.getPath());
            }
            Files.write(destination.toPath(), log.getBytes(StandardCharsets.UTF_8));
            MediaScannerConnection.scanFile(this.context, new String[]{destination.getPath()}, null, null);
        } catch (IOException | SecurityException e) {
            destination.delete();
            AppLog.warn("Logs", "could not save " + name + " for the driver", e);
            return text(507, "No place to save the log");
        }
        AppLog.debug("Logs", "saved " + name + " to the driver's Strike/logs");
        try {
            return json(200, new JSONObject().put("name", name).put("location", destination.getPath()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recorder's log text, read with reader (a shell command to its output); null when it cannot be read. */
    public String readText(Function1 reader) {
        return (String) reader.invoke("cat '" + LOG_PATH + "'");
    }

    /**
     * Strike's log from the recorder's text: its lines, after those of the part before the last rotation, merged
     * by time with the app's own, each as "date time  LEVEL  tag  message". A null text leaves the app's lines.
     */
    public String decode(String text, Function1 reader) {
        ArrayList<LogRecord> records = new ArrayList<>();
        if (text != null) {
            addRecords((String) reader.invoke("cat '" + LOG_PATH + ".1' 2>/dev/null"), records);
            addRecords(text, records);
        }
        synchronized (AppLog.buffer) {
            records.addAll(AppLog.buffer);
        }
        // The sort is stable, so lines of the same millisecond keep their order.
        records.sort(Comparator.comparingLong(record -> record.timestampMs));
        StrikeMapper format = new StrikeMapper(7);
        StringBuilder out = new StringBuilder();
        for (LogRecord record : records) {
            out.append((String) format.apply2(record));
        }
        return out.toString();
    }

    // A line that is not a record (a stack trace, say) belongs to the record before it.
    private static void addRecords(String text, ArrayList<LogRecord> records) {
        if (text == null) {
            return;
        }
        for (String line : text.split("\n")) {
            Matcher matcher = RECORDER_LINE.matcher(line);
            if (matcher.matches()) {
                records.add(new LogRecord(Long.parseLong(matcher.group(1)), matcher.group(2), matcher.group(3), matcher.group(4)));
            } else if (!records.isEmpty() && line.length() != 0) {
                LogRecord last = records.remove(records.size() - 1);
                records.add(new LogRecord(last.timestampMs, last.level, last.tag, last.message + "\n" + line));
            }
        }
    }

    public String logText() {
        Function1<String, String> reader = this.shell::read;
        String text = readText(reader);
        return text == null ? null : decode(text, reader);
    }

    private static String fileName() {
        return "strike-log-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
    }

    private static HttpResponse json(int status, JSONObject json) {
        return new HttpResponse(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
    }

    private static HttpResponse text(int status, String message) {
        return new HttpResponse(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8), null, null, 24);
    }
}
