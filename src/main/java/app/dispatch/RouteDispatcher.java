// Function references bound by name, taking two to five arguments; kind picks the method the
// reference names (12 to 19 are the phone link's RemoteHub routes, 29 the camera daemon's turn preview, 20 a model
// report command run through the shell with its time limit, 30 where the report was saved for the driver, 31 the sentry
// heartbeat's writes to the car). The phone's routes answer from the parts the dashboard answers from.
package app.dispatch;

import java.io.File;
import java.io.IOException;

import android.graphics.Rect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.call.Function2;
import app.call.QuadFunction;
import app.call.TriFunction;
import app.call.s_2;
import app.bridge.HttpResponse;
import app.bridge.RemoteHub;
import app.bridge.ReportState;
import app.bridge.ResponseFactory;
import app.bridge.SessionHandle;
import app.camera.CameraRequestHandler;
import app.camera.Device;
import app.device2.DaemonClient;
import app.camera.TurnCamera;
import app.device.AppLog;
import app.device.SettingsStore;
import app.events.EventStore;
import app.events.RedScreen;
import app.events.SurveillanceSettings;
import app.report.EventRecord;
import app.report.FileRecord;
import app.report.ProbeResult;
import app.report.ShellRunner;
import app.report.StorageProbe;
import app.strike2.NetUtils;
import app.ui.ClipStreamer;
import app.ui.HomeScreen;
import app.vehicle.AccessHolder;
import app.vehicle.LayerController;
import app.vehicle.LruStore;
import app.vehicle.TurnSignal;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import net.Lines;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import system.PowerRails;

public final class RouteDispatcher extends r0.g_2 implements Function2, TriFunction, QuadFunction, s_2 {
    public final int kind;

    public RouteDispatcher(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        super(arity, receiver, owner, name, signature, flags, unused);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        switch (this.kind) {
            case 0:
                ((AdapterHolder) this.c).keep((String) a, (String) b);
                return Unit.INSTANCE;
            case 1:
                return ((RedScreen) this.c).raiseLayer((String) a, (Rect) b);
            case 2:
            case 23:
                return SettingsStore.getString((String) a, (String) b);
            case 3:
                ((TurnCamera) this.c).indicated((TurnSignal) a, ((Number) b).longValue());
                return Unit.INSTANCE;
            case 4:
                ((TurnCamera) this.c).drawn((List) a, ((Number) b).longValue());
                return Unit.INSTANCE;
            case 13:
                // phoneSetByd(feature, enabled): the same as the dashboard's POST /api/byd/<feature>
                return ((RemoteHub) this.c).sendRequest("POST", "/api/byd/" + a, "enabled=" + b, null, "", false);
            case 19: {
                // phoneThumb(collection, clip): a recording's thumbnail or an event's hero picture
                RemoteHub hub = (RemoteHub) this.c;
                if ("recording".equals(a)) {
                    return hub.deviceInfo.thumbnail((String) b);
                }
                return "surveillance".equals(a) ? hub.transport.serveHero((String) b) : ResponseFactory.notFound();
            }
            case 20:
                return ((ShellRunner) this.c).runCommand(((Number) b).longValue(), (String) a);
            case 26:
                return ((StorageProbe) this.c).clips((File) a, ((Number) b).longValue());
            case 27:
                return ((StorageProbe) this.c).events((EventStore) a, ((Number) b).longValue());
            case 28:
                return ((StorageProbe) this.c).phoneEvents((EventStore) a, ((Number) b).longValue());
            case 31:
                // write(id, value): the sentry heartbeat writes an int or bytes to BYD's power device
                return Boolean.valueOf(PowerRails.write(((Number) a).intValue(), b));
            case 30:
                return ((LayerController) this.c).savedRecord((String) a, ((Number) b).longValue());
            case 29:
                // turnPreview(side, box): the camera daemon shows the turn camera's picture for that side
                try {
                    return DaemonClient.sendRequest(new JSONObject().put("cmd", "turn.preview").put("side", a).put("box", b), 2500);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            default:
                throw new IllegalStateException("kind " + this.kind + " takes " + getArity() + " arguments");
        }
    }

    @Override
    public final Object apply(Object a, Object b, Object c) {
        switch (this.kind) {
            case 17: {
                // phoneSaveSetting(collection, key, value): the dashboard's settings POST
                String path = "recording".equals(a) ? "/api/recording/settings" : "surveillance".equals(a) ? "/api/surveillance/settings" : null;
                if (path == null) {
                    return ResponseFactory.notFound();
                }
                try {
                    String body = "key=" + URLEncoder.encode((String) b, "UTF-8") + "&value=" + URLEncoder.encode((String) c, "UTF-8");
                    return ((RemoteHub) this.c).sendRequest("POST", path, body, null, "", false);
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            default:
                throw new IllegalStateException("kind " + this.kind + " takes " + getArity() + " arguments");
        }
    }

    @Override
    public final Object e(Object a, Object b, Object c, Object d, Object e) {
        switch (this.kind) {
            case 18: {
                // phoneDeleteClip(collection, clip, location, storageRevision, revision): the clip must still be the one
                // the phone listed; then the dashboard's delete, which checks the storage the phone saw.
                HttpResponse listed = (HttpResponse) apply(a, b, null, e, 15);
                if (listed.status != 200) {
                    return listed;
                }
                String path = "recording".equals(a) ? "/api/recording/clips/" : "/api/surveillance/events/";
                return ((RemoteHub) this.c).sendRequest("DELETE", path + b, "", null, "expectedLocation=" + c + "&expectedRevision=" + d, false);
            }
            default:
                throw new IllegalStateException("kind " + this.kind + " takes " + getArity() + " arguments");
        }
    }

    @Override
    public final Object apply(Object a, Object b, Object c, Object d) {
        return apply(a, b, c, d, this.kind);
    }

    private Object apply(Object a, Object b, Object c, Object d, int kind) {
        try {
            switch (kind) {
                case 11:
                    ((HomeScreen) this.c).act((String) a, (String) b, (String) c, (Function1) d);
                    return Unit.INSTANCE;
                case 12:
                    return phoneLive((RemoteHub) this.c, (String) a, (Boolean) b, (Function1) c, (Function0) d);
                case 14: {
                    // phoneLibrary(collection, start, limit, revision): a page of recordings or of events
                    RemoteHub hub = (RemoteHub) this.c;
                    if ("recording".equals(a)) {
                        return hub.deviceInfo.listClips((Integer) b, (Integer) c, (String) d);
                    }
                    return "surveillance".equals(a) ? eventPage(hub, (Integer) b, (Integer) c, (String) d) : ResponseFactory.notFound();
                }
                case 15: {
                    // phoneClip(collection, clip, range, revision): the clip's file answer, as the dashboard serves it
                    RemoteHub hub = (RemoteHub) this.c;
                    if ("recording".equals(a)) {
                        return hub.deviceInfo.snapshot().invokeMethod((String) b, (String) c, (String) d);
                    }
                    return "surveillance".equals(a) ? hub.transport.openEventStores().serve((String) b, (String) c, (String) d) : ResponseFactory.notFound();
                }
                case 16:
                    return eventBands((RemoteHub) this.c, (String) a, (Integer) b, (Integer) c, (String) d);
                default:
                    throw new IllegalStateException("kind " + kind + " takes " + getArity() + " arguments");
            }
        } catch (JSONException | IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * phoneLive(quality, audio, frames, ended): the phone joins the camera daemon's live stream as one more channel;
     * closing the handle, or the stream ending, takes it off.
     */
    private static AutoCloseable phoneLive(RemoteHub hub, String quality, Boolean audio, Function1 frames, Function0 ended) throws IOException, JSONException {
        Device device = (Device) Device.all.get(0);
        for (Object entry : Device.all) {
            if (((Device) entry).label.equals(quality)) {
                device = (Device) entry;
            }
        }
        AtomicReference<ReportState> channel = new AtomicReference<>();
        ReportState state = new ReportState(device, frames, () -> {
            try {
                // The last viewer out stops the stream, as the dashboard's viewers do.
                hub.live.stopIfIdle(hub.live.removeSubscriber(channel.get(), "all"));
            } catch (JSONException e) {
                AppLog.debug("LiveStream", "the live stream did not stop cleanly: " + e.getMessage());
            }
            return ended.invoke();
        });
        channel.set(state);
        state.setStreaming(audio.booleanValue());
        hub.live.addSubscriber(state, "all", true);
        return new SessionHandle(state, hub.live);
    }

    /** A page of the event library: revision is the library's (ClipStreamer.surveillanceKey), each event with its clipRevision. */
    private static HttpResponse eventPage(RemoteHub hub, Integer start, Integer limit, String revision) throws JSONException {
        ClipStreamer events = hub.transport.openEventStores();
        ProbeResult state = ((LruStore) events.settings).flag ? null : events.buildSurveillanceState();
        if (state == null) {
            return NetUtils.pendingResponse(200);
        }
        String current = events.surveillanceKey(state);
        if (revision.length() != 0 && !revision.equals(current)) {
            return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
        }
        JSONArray page = new JSONArray();
        for (Object item : NetUtils.sublistPage(state.items, start, limit)) {
            JSONObject detail = eventDetail(events, state, (EventRecord) item);
            if (detail == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            page.put(detail.getJSONObject("clip"));
        }
        JSONObject result = events.buildEventsJson(state.names, page, SettingsStore.getBoolean("surveillance.enabled", false),
                SettingsStore.getString("surveillance.mode", SurveillanceSettings.getDefault("surveillance.mode"))).put("total", state.items.size()).put("start", start.intValue()).put("revision", current);
        return new HttpResponse(200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
    }

    /** One event's clip JSON with its clipRevision (CameraRequestHandler kind 1), or null when its file cannot be stamped. */
    private static JSONObject eventDetail(ClipStreamer events, ProbeResult state, EventRecord item) throws JSONException {
        FileRecord store = (FileRecord) (state.names.contains(item.event.name) ? events.surveillanceStore : events.recordingStore);
        HttpResponse detail = (HttpResponse) new CameraRequestHandler(store, new AccessHolder(((EventStore) store.source).root), events, state, 1).d(item);
        return detail.status == 200 ? new JSONObject(new String(detail.body, StandardCharsets.UTF_8)) : null;
    }

    /** phoneEventBands(clip, start, limit, revision): a page of an event's detection bands (its marks), for the clip's revision. */
    private static HttpResponse eventBands(RemoteHub hub, String clip, Integer start, Integer limit, String revision) throws JSONException, IOException {
        ClipStreamer events = hub.transport.openEventStores();
        ProbeResult state = ((LruStore) events.settings).flag ? null : events.buildSurveillanceState();
        if (state == null) {
            return NetUtils.pendingResponse(503);
        }
        for (Object entry : state.items) {
            EventRecord item = (EventRecord) entry;
            if (!item.event.name.equals(clip)) {
                continue;
            }
            JSONObject detail = eventDetail(events, state, item);
            if (detail == null) {
                return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
            }
            if (!revision.equals(detail.getJSONObject("clip").optString("clipRevision"))) {
                return new HttpResponse(409, "text/plain; charset=utf-8", null, null, null, 28);
            }
            FileRecord store = (FileRecord) (state.names.contains(clip) ? events.surveillanceStore : events.recordingStore);
            JSONObject sidecar = new AccessHolder(((EventStore) store.source).root).readClipJson(clip, item.source);
            JSONArray marks = Lines.clipJson(EventStore.mergeSeen(item.event, sidecar, true), true, events.enabled).getJSONArray("marks");
            JSONArray bands = new JSONArray();
            for (int i = start; i < Math.min(marks.length(), start + limit); i++) {
                bands.put(marks.get(i));
            }
            JSONObject result = new JSONObject().put("clip", clip).put("bands", bands).put("start", start.intValue()).put("total", marks.length())
                    .put("revision", revision);
            return new HttpResponse(200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8), null, null, 24);
        }
        return ResponseFactory.notFound();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // The name a phone session calls its live binding (kind 12, RemoteHub.phoneLive) by.
    public final Object attachChannel(Object a, Object b, Object c, Object d) {
        return apply(a, b, c, d);
    }
}
