// Runs the chosen remote-access method: a worker thread authenticates and starts its Connector, watches
// the channel it gives, keeps what a tunnel printed before it exited, and starts it again after the
// BackoffTimer delay. Every change of state goes to the reporter.
package app.strike2;

import android.os.SystemClock;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.AppLog;
import app.diagnostics.RecoveryCondition;
import app.dispatch.LambdaAdapter;
import app.online.OnlineAccess;
import app.vehicle.RemoteHandler;

public final class TunnelMonitor implements StatusProvider {
    public final Object lock = new Object();
    public final OnlineAccess reporter;
    public final BackoffTimer backoff = new BackoffTimer();
    public SignalingChannel channel;
    public Connector connector;
    public String lastHint;
    /** What the tunnel printed before its last exit; null until it has exited once. */
    public List exitLines;
    public String state = "off";
    public String message;
    public long lastFailureAt;
    public volatile boolean restartRequested;
    public boolean stopped;
    public Thread worker;

    public TunnelMonitor(OnlineAccess reporter) {
        this.reporter = reporter;
    }

    /** Starts the worker; it follows the reporter's settings from then on. */
    public final void start() {
        synchronized (this.lock) {
            if (this.worker != null) {
                return;
            }
            Thread thread = new Thread(this::run, "strike-online");
            thread.setDaemon(true);
            this.worker = thread;
            thread.start();
        }
    }

    /** Drops the running method and starts over with the current settings, without delay. */
    public final void restart() {
        synchronized (this.lock) {
            this.restartRequested = true;
            this.backoff.failures = 0;
            this.backoff.nextAttemptAt = 0L;
            this.lock.notifyAll();
        }
    }

    public final void shutdown() throws InterruptedException {
        Thread thread;
        synchronized (this.lock) {
            this.stopped = true;
            this.lock.notifyAll();
            thread = this.worker;
        }
        if (thread != null) {
            thread.join(10000L);
        }
    }

    public final boolean alertsSent() {
        return this.reporter.hub.isEnabled();
    }

    public final JSONObject statusJson() throws JSONException {
        JSONObject status = this.reporter.settingsJson();
        synchronized (this.lock) {
            SignalingChannel current = this.channel;
            status.put("state", this.state);
            status.put("statusKey", this.state);
            status.put("message", this.message == null ? JSONObject.NULL : this.message);
            status.put("accessReady", current != null && current.isReady());
            status.put("running", current != null && current.isClosed());
            Connector running = this.connector;
            String url = running == null ? null : running.getUrl();
            status.put("url", url == null ? JSONObject.NULL : url);
        }
        return status;
    }

    @Override
    public final JSONObject snapshot() {
        try {
            JSONObject status = new JSONObject();
            synchronized (this.lock) {
                SignalingChannel current = this.channel;
                Connector running = this.connector;
                status.put("transport", current != null && current.isReady() && running != null ? this.reporter.method() : "none");
                status.put("state", this.state);
            }
            return status;
        } catch (JSONException e) {
            return null;
        }
    }

    private void setState(String next, String text) {
        boolean changed;
        synchronized (this.lock) {
            changed = !next.equals(this.state) || (text != null && !text.equals(this.message));
            this.state = next;
            this.message = text;
        }
        if (changed) {
            this.reporter.report(next, text == null ? next : text);
        }
    }

    /** Waits until the deadline, a restart request or shutdown; false when shutting down. */
    private boolean pause(long wakeAt) throws InterruptedException {
        synchronized (this.lock) {
            while (!this.stopped && !this.restartRequested) {
                long left = wakeAt - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    break;
                }
                this.lock.wait(Math.min(left, 1000L));
            }
            return !this.stopped;
        }
    }

    private void failed(String text) throws InterruptedException {
        long now = SystemClock.elapsedRealtime();
        long wakeAt;
        synchronized (this.lock) {
            this.backoff.onFailure(now, now - this.lastFailureAt);
            this.lastFailureAt = now;
            wakeAt = this.backoff.nextAttemptAt;
        }
        setState("broken", text);
        pause(wakeAt);
    }

    private void run() {
        try {
            while (true) {
                Connector next;
                synchronized (this.lock) {
                    if (this.stopped) {
                        return;
                    }
                    this.restartRequested = false;
                }
                next = this.reporter.connector();
                if (next == null) {
                    setState("off", null);
                    synchronized (this.lock) {
                        while (!this.stopped && !this.restartRequested) {
                            this.lock.wait();
                        }
                    }
                    continue;
                }
                setState("starting", next.getId());
                SignalingChannel started;
                try {
                    next.authenticate(new RecoveryCondition());
                    started = next.start();
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    AppLog.warn("Online", "Remote access could not start", e);
                    failed(e.getMessage() == null ? "Remote access could not start" : e.getMessage());
                    continue;
                }
                synchronized (this.lock) {
                    this.channel = started;
                    this.connector = next;
                    this.lastHint = null;
                }
                started.subscribe(new LambdaAdapter(this, started, 11));
                boolean requested = false;
                while (started.isClosed()) {
                    setState(started.isReady() ? "ready" : "connecting", started.isReady() ? null : next.getId());
                    if (!pause(SystemClock.elapsedRealtime() + 1000L) || this.restartRequested) {
                        requested = true;
                        break;
                    }
                }
                started.stop();
                RemoteHandler ended = started.snapshot();
                String hint;
                synchronized (this.lock) {
                    this.channel = null;
                    this.connector = null;
                    this.exitLines = (List) ended.fourth;
                    hint = this.lastHint;
                    if (this.stopped) {
                        return;
                    }
                }
                if (!requested) {
                    // What the transport said last tells more than its end.
                    failed(hint != null ? hint : (String) ended.first);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (JSONException e) {
            AppLog.warn("Online", "Remote access stopped", e);
        }
    }
}
