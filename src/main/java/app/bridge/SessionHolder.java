// The app's session with the online hub: each {"op":...} message goes through the sender its creator hands in,
// one exchange at a time, on the session's executor when asked to run later. current is the hub session in use,
// pendingSession one still being set up.
package app.bridge;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import app.call.Supplier;
import app.device.AppLog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SessionHolder {
    public final ExecutorService executor;
    public final Function1<JSONObject, Object> sender;
    public volatile HubState hubState;
    public volatile Object current;
    public volatile Object pendingSession;

    public SessionHolder(ExecutorService executor, Function1<JSONObject, Object> sender) {
        this.executor = executor;
        this.sender = sender;
    }

    // One exchange at a time; the reply is whatever the call returns.
    public final synchronized Object exchange(Function0 call) {
        return call.invoke();
    }

    public final Object send(JSONObject payload) {
        return exchange(() -> sender.invoke(payload));
    }

    public final void report(JSONObject payload) {
        send(payload);
    }

    // Kotlin default-argument form: bit 0 of mask drops the session, bit 1 the keep flag. The held session is
    // replaced by the given one (none: the next exchange sets one up), unless keep holds on to the current one.
    public static void refresh(SessionHolder holder, Object session, boolean keep, int mask) {
        if ((mask & 1) != 0) session = null;
        if ((mask & 2) != 0) keep = false;
        synchronized (holder) {
            if (keep && holder.current != null) return;
            holder.pendingSession = session;
            holder.current = null;
        }
    }

    // Runs call as one exchange; false when it fails or answers false. With rethrow (bit 0 of mask clears it) a
    // failure reaches the caller.
    public static boolean tryInvoke(SessionHolder holder, Supplier call, boolean rethrow, int mask) {
        if ((mask & 1) != 0) rethrow = false;
        try {
            Object result = holder.exchange(call);
            return !(result instanceof Boolean) || (Boolean) result;
        } catch (RuntimeException e) {
            if (rethrow) throw e;
            AppLog.warn("Online", "The online hub did not answer: " + e.getMessage(), null);
            return false;
        }
    }
}
