// Function references bound by name, taking two to five arguments; kind picks the method the
// reference names (12 to 19 are the phone link's RemoteHub routes, 29 the camera daemon's turn preview, 20 a model
// report command run through the shell with its time limit, 30 where the report was saved for the driver).
package app.dispatch;

import java.io.File;

import android.graphics.Rect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.call.Function2;
import app.call.QuadFunction;
import app.call.TriFunction;
import app.call.s_2;
import app.bridge.RemoteHub;
import app.bridge.ResponseFactory;
import app.device2.DaemonClient;
import app.camera.TurnCamera;
import app.device.SettingsStore;
import app.events.EventStore;
import app.events.RedScreen;
import app.report.ShellRunner;
import app.report.StorageProbe;
import app.ui.HomeScreen;
import app.vehicle.LayerController;
import app.vehicle.TurnSignal;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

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
                ((TurnCamera) this.c).onIndicator((TurnSignal) a, ((Number) b).longValue());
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
        throw new IllegalStateException("kind " + this.kind + " takes " + getArity() + " arguments");
    }

    @Override
    public final Object apply(Object a, Object b, Object c, Object d) {
        switch (this.kind) {
            case 11:
                ((HomeScreen) this.c).act((String) a, (String) b, (String) c, (Function1) d);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("kind " + this.kind + " takes " + getArity() + " arguments");
        }
    }

    // The name a phone session calls its live binding (kind 12, RemoteHub.phoneLive) by.
    public final Object attachChannel(Object a, Object b, Object c, Object d) {
        return apply(a, b, c, d);
    }
}
