// Keeps the Strike Services stack honest: every minute it checks the service's transport capabilities
// (on the strike-capability-check thread) and ends the channel for its subscriber when the check fails.
package app.strike2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.call.Supplier;
import app.camera.OutputFormatter;
import app.dispatch.LambdaAdapter;
import app.strike.EmptyLists;
import app.vehicle.NamedThreadFactory;
import app.vehicle.RemoteHandler;

public final class KeepAliveSignaling implements SignalingChannel {
    public final SignalingChannel inner;
    public final StrikeConnectionService service;
    public final String token;
    public final AtomicBoolean closed = new AtomicBoolean();
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(10));
    public final ScheduledFuture keepAliveTask;
    public volatile q0.l_2 failureSink;
    public volatile String failure;

    public KeepAliveSignaling(SignalingChannel inner, StrikeConnectionService service, String token) {
        this.inner = inner;
        this.service = service;
        this.token = token;
        this.keepAliveTask = this.scheduler.scheduleWithFixedDelay(this::check, 60L, 60L, TimeUnit.SECONDS);
    }

    private void check() {
        Supplier cancelled = () -> Boolean.valueOf(this.closed.get());
        String reason = null;
        try {
            if (!((Boolean) new OutputFormatter(this.service, this.token).apply2(cancelled)).booleanValue()) {
                reason = "Strike Services transport is unavailable";
            }
        } catch (Exception e) {
            if (!this.closed.get()) {
                reason = "Strike Services cannot be reached";
            }
        }
        if (reason == null) {
            return;
        }
        this.failure = reason;
        q0.l_2 sink = this.failureSink;
        if (sink != null) {
            sink.d(reason);
        } else {
            this.closed.set(true);
            this.keepAliveTask.cancel(false);
        }
    }

    @Override
    public final boolean isReady() {
        return !this.closed.get() && this.inner.isReady();
    }

    @Override
    public final void subscribe(q0.l_2 listener) {
        LambdaAdapter sink = new LambdaAdapter(this, listener, 10);
        this.failureSink = sink;
        this.inner.subscribe(sink);
    }

    @Override
    public final boolean stop() throws InterruptedException {
        this.closed.set(true);
        this.keepAliveTask.cancel(false);
        this.scheduler.shutdownNow();
        return this.inner.stop();
    }

    @Override
    public final RemoteHandler snapshot() throws InterruptedException, JSONException {
        String reason = this.failure;
        if (reason != null) {
            return new RemoteHandler(reason, reason, new JSONObject(), EmptyLists.EMPTY);
        }
        return this.inner.snapshot();
    }

    @Override
    public final boolean isClosed() {
        return !this.closed.get() && this.inner.isClosed();
    }
}
