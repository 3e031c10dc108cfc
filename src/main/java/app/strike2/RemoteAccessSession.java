package app.strike2;

import android.content.Context;

import app.bridge.RequestRouter;
import app.dispatch.CallbackAdapter;
import app.dispatch.RouteDispatcher;
import app.net.ApiHandler;
import app.ui.ActionTask;
import app.vehicle.DaemonCallback;
import app.vehicle.RecorderAction;
import app.vehicle.RemoteHandler;
import app.vehicle.TaskRunnable;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SignalingChannel with two variants chosen by kind. Kind 0 wraps a local Process, its ready
 * check and a log thread. Kind 1 talks to a car through CarSignalClient, CarClient and a
 * PeerConnectionManager. The untyped fields hold different objects depending on the kind.
 */
public final class RemoteAccessSession implements SignalingChannel {
    public final int kind;
    public final Object dependency;
    public final Object process;
    public final Object state;
    public Object worker;
    public q0.l_2 listener;
    public Serializable pending;

    public RemoteAccessSession(Context context, String carId, String token, RequestRouter requestRouter, RouteDispatcher routeDispatcher) {
        this.kind = 1;
        Intrinsics.checkNotNullParameter(carId, "carId");
        Intrinsics.checkNotNullParameter(token, "token");
        // In kind 1, process is only a lock that guards listener and pending.
        this.process = new Object();
        this.dependency = new PeerConnectionManager(context, requestRouter, false, routeDispatcher);
        this.worker = new CarSignalClient(carId, token, new CallbackAdapter(6, this), 160);
        this.state = new CarClient(carId, token, requestRouter);
        // The request router's readiness check is answered by CarClient.ready().
        requestRouter.featureFlags = new ActionTask(0, this.state, CarClient.class, "ready", "ready()Z", 0, 0, 8);
        ((CarSignalClient) this.worker).subscribe(new RecorderAction(15, this));
    }

    @Override // app.strike2.SignalingChannel
    public final boolean isReady() {
        switch (this.kind) {
            case 0:
                return (Boolean) ((ActionTask) this.dependency).a();
            default:
                return ((CarSignalClient) this.worker).isReady();
        }
    }

    @Override // app.strike2.SignalingChannel
    public final void subscribe(q0.l_2 listener) {
        String str;
        switch (this.kind) {
            case 0:
                // The log reader runs on a daemon thread so it cannot keep the JVM alive. worker
                // keeps a reference to it so snapshot can join it.
                Thread thread = new Thread(new TaskRunnable(this, listener, 16), "strike-tunnel-log");
                thread.setDaemon(true);
                thread.start();
                this.worker = thread;
                return;
            default:
                // The listener is set and any stored pending text is read under one lock. Text
                // that arrived before subscription is then handed to the new listener outside the
                // lock.
                synchronized (this.process) {
                    this.listener = listener;
                    str = (String) this.pending;
                }
                if (str != null) {
                    listener.d(str);
                    return;
                }
                return;
        }
    }

    @Override // app.strike2.SignalingChannel
    public final boolean stop() throws InterruptedException {
        switch (this.kind) {
            case 0:
                // Asks the process to end and waits up to 3 s. If it is still running, the process
                // is killed and given another 3 s. Returns whether it is gone.
                Process process = (Process) this.process;
                process.destroy();
                if (!process.waitFor(3L, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    process.waitFor(3L, TimeUnit.SECONDS);
                }
                return !process.isAlive();
            default:
                ((CarSignalClient) this.worker).stop();
                ((CarClient) this.state).close();
                // The signal and car clients are stopped first and the manager is closed last. The
                // method then waits up to 4 s for readyLatch; false means the latch did not reach
                // zero in time.
                PeerConnectionManager manager = (PeerConnectionManager) this.dependency;
                manager.close();
                return manager.readyLatch.await(4L, TimeUnit.SECONDS);
        }
    }

    @Override // app.strike2.SignalingChannel
    public final RemoteHandler snapshot() throws InterruptedException, JSONException {
        switch (this.kind) {
            case 0:
                Process process = (Process) this.process;
                // exitValue throws IllegalThreadStateException while the process is still running,
                // so this is only valid after the process has exited.
                int exitValue = process.exitValue();
                Thread transport = (Thread) this.worker;
                if (transport != null) {
                    // Gives the log thread up to 500 ms to finish before its buffered lines are
                    // copied.
                    transport.join(500L);
                }
                String str = "Remote access exited with " + exitValue;
                JSONObject detail = new JSONObject().put("exitCode", exitValue);
                ApiHandler api = (ApiHandler) this.state;
                List list;
                // The log deque is copied while holding the ApiHandler's monitor, so the snapshot
                // is a stable list.
                synchronized (api) {
                    list = CollectionsKt.toList((ArrayDeque) api.source);
                }
                return new RemoteHandler(str, "Remote access exited with {exitCode}", detail, list);
            default:
                return ((CarSignalClient) this.worker).snapshot();
        }
    }

    @Override // app.strike2.SignalingChannel
    public final boolean isClosed() {
        switch (this.kind) {
            case 0:
                return ((Process) this.process).isAlive();
            default:
                if (((CarSignalClient) this.worker).isClosed() || ((PeerConnectionManager) this.dependency).readyLatch.getCount() != 0) {
                    return true;
                }
                return false;
        }
    }

    public RemoteAccessSession(Process process, ActionTask readyCheck, DaemonCallback listener, DaemonCallback pending) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(process, "process");
        this.process = process;
        this.dependency = readyCheck;
        this.listener = listener;
        this.pending = pending;
        this.state = new ApiHandler(8);
    }
}
