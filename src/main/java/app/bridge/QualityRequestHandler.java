/*
 * Handles one viewer message asking to change stream quality: it parses a strict JSON shape,
 * rate-limits accepted requests through the shared holder's field b, asks the manager for a
 * bitrate, and replies with a JSON result on the responder. A RecorderOffException becomes a
 * recorder-off reply and then closes the viewer's session.
 */
package app.bridge;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.camera.Device;
import app.vehicle.RemoteHandler;
import kotlin.Unit;
import app.call.Function1;
import app.functions.Intrinsics;
import r0.n_2;
import x0.Charsets;
import x0.MatchGroup;
import x0.MatcherMatchResult;
import x0.e_2;

public final class QualityRequestHandler implements Function1 {
    public final LiveStreamManager clock;
    public final n_2 throttle;
    public final LiveStreamSession session;
    public final String tag;
    public final RemoteHandler responder;

    public QualityRequestHandler(LiveStreamManager clock, n_2 throttle, LiveStreamSession session, String tag, RemoteHandler responder) {
        this.clock = clock;
        this.throttle = throttle;
        this.session = session;
        this.tag = tag;
        this.responder = responder;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            final String tag = this.tag;
            final byte[] bytes = (byte[]) obj;
            Intrinsics.e(bytes, "bytes");
            Integer bitrate = null;
            Device device;
            // Empty payloads or ones over 125 bytes skip parsing and are answered as
            // invalid-request.
            if (bytes.length == 0 || bytes.length > 125) {
                device = null;
            } else {
                final String str = new String(bytes, Charsets.a);
                // Accepts only an object with exactly the keys op set to "quality" and quality set
                // to low, balanced or high, in either order with free whitespace; the label lands
                // in group 1 or group 2 by key order.
                final Pattern compile = Pattern.compile("\\s*\\{(?:\\s*\"op\"\\s*:\\s*\"quality\"\\s*,\\s*\"quality\"\\s*:\\s*\"(low|balanced|high)\"\\s*|\\s*\"quality\"\\s*:\\s*\"(low|balanced|high)\"\\s*,\\s*\"op\"\\s*:\\s*\"quality\"\\s*)\\}\\s*");
                Intrinsics.d(compile, "compile(...)");
                final Matcher matcher = compile.matcher(str);
                Intrinsics.d(matcher, "matcher(...)");
                final MatcherMatchResult match = !matcher.matches() ? null : new MatcherMatchResult(matcher, str);
                if (match == null) {
                    device = null;
                } else {
                    final e_2 groups = match.c;
                    // If no entry of Device.all has that label, the loop ends with candidate null,
                    // reported as invalid-request.
                    Iterator it = Device.all.iterator();
                    Object candidate;
                    // Find the quality whose label equals the requested one.
                    while (true) {
                        if (!it.hasNext()) {
                            candidate = null;
                            break;
                        }
                        candidate = it.next();
                        MatchGroup group = groups.b(1);
                        group = group == null ? groups.b(2) : group;
                        String value = group == null ? null : group.a;
                        if (((Device) candidate).label.equals(value)) {
                            break;
                        }
                    }
                    device = (Device) candidate;
                }
            }
            final LiveStreamManager manager = this.clock;
            final long now = ((Number) manager.throttle.get()).longValue();
            final n_2 ref = this.throttle;
            final Long last = (Long) ref.b;
            // Example: a last accepted request at 1000 makes any request before 1500 busy; at 1500
            // the difference is 500 and it passes.
            final boolean busy = last != null && now - last.longValue() < 500;
            final LiveStreamSession session = this.session;
            boolean recorderOff;
            if (device != null && !busy) {
                // The time is stored before acquiring, so a request ending in recorder-off or
                // unavailable still opens the 500 window.
                ref.b = (Object) now;
                recorderOff = true;
                // recorderOff is cleared only when acquireBitrate returns, so only a
                // RecorderOffException leaves it set.
                try {
                    bitrate = manager.acquireBitrate(session, device, tag);
                    recorderOff = false;
                } catch (RecorderOffException e) {
                    // Reported to the client as "recorder-off" below.
                }
            } else {
                recorderOff = false;
            }
            final JSONObject put = new JSONObject().put("op", "quality").put("ok", bitrate != null);
            if (bitrate != null) {
                Intrinsics.b(device);
                put.put("quality", device.label).put("bitrateBps", bitrate.intValue());
            } else {
                final String error;
                // Errors are checked in priority order, so an invalid request is never reported as
                // busy.
                if (device == null) {
                    error = "invalid-request";
                } else if (busy) {
                    error = "busy";
                } else if (recorderOff) {
                    error = "recorder-off";
                } else {
                    error = "unavailable";
                }
                put.put("error", error);
            }
            final String jSONObject = put.toString();
            Intrinsics.d(jSONObject, "toString(...)");
            this.responder.sendText(jSONObject);
            // The session is closed after the reply is sent, so the viewer still receives the
            // recorder-off reason.
            if (recorderOff) {
                session.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
