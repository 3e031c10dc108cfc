// What /api/status answers to the dashboard, the car's home screen and the phone: the car's charge and range,
// the recording storage, the services, updates, the latest event and the recorder, each taken from the part of
// the hub that holds it. It also opens the car's autostart list and developer options, and keeps when the
// driver last opened or dismissed the autostart list.
package app.report;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.HttpResponse;
import app.bridge.RemoteHub;
import app.device.SettingsStore;
import app.device2.RecorderController;
import app.device2.ShellExecutor;
import app.device2.WallClock;
import app.vehicle.LayerController;
import app.vehicle.VehicleService;
import app.vehicle.VehicleStatus;

public final class AutostartHub {
    // The stamp file and the clock whose time writeStamp puts in it; until it is written the home screen asks
    // the driver to add Strike to the car's autostart list.
    public final LayerController layerController;
    public final File stampFile;
    public final ShellExecutor shell;
    public final VehicleService vehicle;
    // The hub whose parts the status reads; set once the hub is built.
    public RemoteHub hub;

    public AutostartHub(Context context, ShellExecutor shell, VehicleService vehicle) {
        this.stampFile = new File(context.getFilesDir(), "autostart-checked");
        this.layerController = new LayerController(this.stampFile, WallClock.INSTANCE);
        this.shell = shell;
        this.vehicle = vehicle;
    }

    /** Runs the commands in turn until one succeeds; false when none did. */
    public boolean open(List commands) {
        for (Object command : commands) {
            Integer exitCode = this.shell.runForExitCode((String) command, false);
            if (exitCode != null && exitCode.intValue() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The status. The PIN state goes only to the car's screen, whose lock it is; the car's theme, language and
     * the autostart check go to every screen but the phone. While the clip or event library is still being read
     * its part is left out and libraryPending is set, so the reader keeps the counts it had.
     */
    public HttpResponse status(boolean fromCar, boolean phone) {
        try {
            RemoteHub hub = this.hub;
            JSONObject out = new JSONObject();
            VehicleStatus car = this.vehicle.vehicleStatus();
            if (car != null) {
                out.put("vehicle", new JSONObject().put("soc", car.soc).put("rangeKm", car.rangeKm)
                        .put("fuelPercent", car.fuelPercent).put("fuelRangeKm", car.fuelRangeKm)
                        .put("batteryKwh", car.batteryKwh).put("gear", car.gear)
                        .put("on", car.ignitionOn).put("locked", car.doorsLocked));
            }
            boolean pending = false;
            JSONObject clips = body(hub.deviceInfo.listClips(null, null, null));
            if (clips == null || clips.optBoolean("pending")) {
                pending = true;
            } else {
                JSONArray list = clips.optJSONArray("clips");
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                long usedBytes = 0;
                int clipsToday = 0;
                int count = list != null ? list.length() : 0;
                for (int i = 0; i < count; i++) {
                    JSONObject clip = list.getJSONObject(i);
                    usedBytes += clip.optLong("bytes");
                    if (today.equals(clip.optString("date"))) {
                        clipsToday++;
                    }
                }
                out.put("storage", new JSONObject().put("location", clips.opt("location"))
                        .put("mounted", clips.optBoolean("mounted"))
                        .put("budgetMb", SettingsStore.load().optInt("storage.budgetMb", 500))
                        .put("usedMb", usedBytes / 1048576L).put("clips", count).put("clipsToday", clipsToday));
            }
            JSONObject events = body(hub.transport.listEvents());
            if (events == null || events.optBoolean("pending")) {
                pending = true;
            } else {
                JSONArray list = events.optJSONArray("events");
                int count = list != null ? list.length() : 0;
                // The newest event by its date and time; of equal ones the first listed.
                JSONObject latest = null;
                String latestAt = null;
                for (int i = 0; i < count; i++) {
                    JSONObject event = list.getJSONObject(i);
                    String at = event.optString("date") + " " + event.optString("time");
                    if (latestAt == null || at.compareTo(latestAt) > 0) {
                        latest = event;
                        latestAt = at;
                    }
                }
                out.put("eventCount", count);
                out.put("lastEvent", latest != null ? latest : JSONObject.NULL);
            }
            out.put("libraryPending", pending);
            JSONObject daemons = body(hub.daemons.daemons(fromCar));
            if (daemons != null) {
                out.put("daemons", daemons);
            }
            // The services listing above has just asked the recorder for its state.
            RecorderController recorder = hub.daemons.controller;
            JSONObject recording;
            synchronized (recorder) {
                JSONObject reply = recorder.current;
                recording = new JSONObject().put("state", recorder.state.name().toLowerCase(Locale.ROOT))
                        .put("on", reply != null && reply.optBoolean("recording"))
                        .put("clip", reply != null ? reply.opt("clip") : JSONObject.NULL);
            }
            out.put("recording", recording);
            out.put("updates", hub.updater.toJson(false));
            if (fromCar) {
                out.put("pinSet", hub.pin.isSet());
            }
            if (!phone) {
                out.put("theme", SettingsStore.getString("ui.theme", "dark"));
                out.put("language", SettingsStore.getString("ui.language", ""));
                out.put("autostartCheck", !this.stampFile.exists());
            }
            return new HttpResponse(200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The JSON object a route answered with, or null for any other answer.
    private static JSONObject body(HttpResponse response) {
        if (response.status != 200 || response.body == null) {
            return null;
        }
        try {
            return new JSONObject(new String(response.body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }
}
