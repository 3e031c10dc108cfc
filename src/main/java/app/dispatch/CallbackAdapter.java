// Callbacks of the shell; kind 0 posts a task on a view after a delay, kind 1
// rebuilds the shell WebView after its renderer died and loads the last URL in the new one; kind 6
// hands what the Strike Services signalling client receives to the session's PeerConnectionManager;
// kind 2 takes the service client's answer for MainActivity; kind 3 saves a setting through the shell.
package app.dispatch;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;

import app.device.SettingsStore;
import app.device2.ShellExecutor;
import app.strike2.CarSignalClient;
import app.strike2.ConnectionInfo;
import app.strike2.ErrorEvent;
import app.strike2.IdEvent;
import app.strike2.KeyValueEvent;
import app.strike2.PeerConnectionManager;
import app.strike2.PhoneSession;
import app.strike2.QueueFlushTask;
import app.strike2.RemoteAccessSession;
import app.strike2.StringJsonEvent;
import app.strike2.StringJsonMessage;
import app.strike2.TokenEvent;
import app.strike2.WebRtcRuntime;
import com.brarobex.StrikeApp;
import kotlin.Unit;

public final class CallbackAdapter implements q0.p_2, q0.q_2 {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object dispatch(Object a, Object b) {
        return c(a, b);
    }

    @Override
    public final Object c(Object a, Object b) {
        switch (this.kind) {
            case 0:
                ((View) this.target).postDelayed((Runnable) a, ((Number) b).longValue());
                return Unit.INSTANCE;
            case 1: {
                WebView old = (WebView) a;
                String url = (String) b;
                ViewGroup parent = (ViewGroup) old.getParent();
                int id = old.getId();
                if (ShellWebView.webView == old) {
                    ShellWebView.INSTANCE.detach(old);
                } else {
                    if (parent != null) {
                        parent.removeView(old);
                    }
                    old.destroy();
                }
                if (parent == null) {
                    return Unit.INSTANCE;
                }
                WebView fresh = new WebView(old.getContext());
                fresh.setId(id);
                // Back at index 0, beneath the native screens, as MainActivity first placed it.
                parent.addView(fresh, 0, new FrameLayout.LayoutParams(-1, -1));
                ShellWebView.INSTANCE.attach(fresh, (TextureView) this.target, url);
                return Unit.INSTANCE;
            }
            case 3:
                // A camera setting saved through the shell: false when it could not be written.
                return SettingsStore.write((ShellExecutor) this.target, (String) a, b, false);
            case 6:
                signal((RemoteAccessSession) this.target, (CarSignalClient) a, b);
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("CallbackAdapter kind " + this.kind);
        }
    }

    // Kind 2: the service client's answer (two flags and a label, through CallbackTask) to MainActivity, which reads
    // the launcher's app state again.
    @Override
    public final Object b(Object a, Object b, Object c) {
        if (this.kind == 2) {
            ((StrikeApp) ((Activity) this.target).getApplication()).appState().refresh();
            return Unit.INSTANCE;
        }
        throw new IllegalArgumentException("CallbackAdapter kind " + this.kind);
    }

    private static void signal(RemoteAccessSession session, CarSignalClient client, Object event) {
        PeerConnectionManager manager = (PeerConnectionManager) session.dependency;
        PhoneSession gone = null;
        boolean flush = false;
        try {
            synchronized (manager.lock) {
                if (manager.closed) {
                    return;
                }
                manager.signaling = client;
                if (event instanceof ArrayList) {
                    // A new relay lease: later offers use these servers until the lease's deadline.
                    manager.relays = (ArrayList) event;
                    manager.deadlineTime = client.deadline;
                    manager.transportReady = true;
                    manager.acknowledgeRevokeAll(client);
                } else if (event instanceof StringJsonMessage) {
                    manager.handleOffer(client, (StringJsonMessage) event);
                } else if (event instanceof StringJsonEvent) {
                    manager.onRemoteCandidate((StringJsonEvent) event);
                } else if (event instanceof ErrorEvent) {
                    // Presence: a phone that went offline loses its session.
                    ErrorEvent presence = (ErrorEvent) event;
                    if (!presence.retryable) {
                        gone = (PhoneSession) manager.peersById.get(presence.reason);
                    }
                } else if (event instanceof TokenEvent) {
                    gone = (PhoneSession) manager.peersById.get(((TokenEvent) event).token);
                } else if (event instanceof KeyValueEvent) {
                    // One phone's transport is revoked: its session is released, then acknowledged.
                    KeyValueEvent revoke = (KeyValueEvent) event;
                    PhoneSession session1 = (PhoneSession) manager.peersById.get(revoke.key);
                    if (session1 != null) {
                        manager.peersById.remove(revoke.key);
                        session1.reset();
                    }
                    manager.pendingQueue.addLast(new ConnectionInfo(revoke.key, revoke.value, session1));
                    manager.restarting = true;
                    flush = true;
                } else if (event instanceof IdEvent) {
                    // Every transport is revoked: all sessions are released before the service is
                    // told, with this id.
                    manager.sessionId = ((IdEvent) event).sessionId;
                    manager.restarting = true;
                    Iterator it = manager.peersById.values().iterator();
                    while (it.hasNext()) {
                        PhoneSession session1 = (PhoneSession) it.next();
                        session1.reset();
                        manager.pendingQueue.addLast(new ConnectionInfo(session1.callId, session1.remoteId, session1));
                    }
                    manager.peersById.clear();
                    flush = true;
                }
            }
        } catch (org.json.JSONException e) {
            client.fail("Acme Cloud connection unavailable");
            return;
        }
        if (gone != null) {
            manager.removePeer(gone);
        }
        if (flush) {
            try {
                WebRtcRuntime.scheduler.execute(new QueueFlushTask(manager, client, 1));
            } catch (RejectedExecutionException e) {
                client.fail("Acme Cloud connection unavailable");
            }
        }
    }
}
