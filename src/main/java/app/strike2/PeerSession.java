// The live-video side of one PhoneSession: its strike-live-v1 channel and the one live stream that
// channel may carry. stateLock guards the stream fields; closeLock and sequence let a sender wait for
// the channel's buffer to drain.
package app.strike2;

import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.webrtc.DataChannel;

import app.bridge.SessionHandle;
import app.dispatch.RouteDispatcher;
import kotlin.jvm.internal.Ref;

public final class PeerSession {
    public final PeerConnectionManager callbacks;
    public final PhoneSession transport;
    /** RemoteHub.phoneLive: attaches a live stream (quality, audio, frame sink, end callback). */
    public final RouteDispatcher clock;
    public final Object closeLock = new Object();
    /** Bumped under closeLock whenever the live channel's buffered amount changes. */
    public long sequence;
    public final Object stateLock = new Object();
    public boolean closing;
    public DataChannel dataChannel;
    /** Bumped by every start reservation and every stop, so older work can tell it was replaced. */
    public long generation;
    /** A start is reserved but its stream is not attached yet. */
    public boolean ended;
    public UUID callId;
    /** Generation of the audio change in flight, if any. */
    public Long lastGeneration;
    public AutoCloseable closeable;
    /** Generation of the quality change in flight, if any. */
    public Long startedAt;
    /** System.nanoTime of the last quality change. */
    public Long lastSeen;
    /** Start and quality tasks that are running; stateLock is notified as each one ends. */
    public int state;
    public Future timeoutTask;

    public PeerSession(PeerConnectionManager callbacks, PhoneSession transport, RouteDispatcher clock) {
        this.callbacks = callbacks;
        this.transport = transport;
        this.clock = clock;
    }

    /**
     * live.audio: switches the current stream's audio. Only the current, attached stream may change,
     * and one change at a time; the switch itself runs on the worker pool (RecorderTask mode 1).
     */
    public final void offer(String requestId, UUID stream, Boolean audio) {
        SessionHandle handle;
        Ref.LongRef attempt = new Ref.LongRef();
        String error = null;
        synchronized (this.stateLock) {
            AutoCloseable current = this.closeable;
            handle = current instanceof SessionHandle ? (SessionHandle) current : null;
            if (this.closing || handle == null || !stream.equals(this.callId)) {
                error = "unavailable";
            } else if (this.lastGeneration != null) {
                error = "busy";
            } else {
                attempt.element = this.generation;
                this.lastGeneration = this.generation;
            }
        }
        if (error != null) {
            this.transport.sendError(requestId, error);
            return;
        }
        try {
            WebRtcRuntime.workerPool.execute(new RecorderTask(handle, audio.booleanValue(), this, requestId, stream, attempt));
        } catch (RejectedExecutionException e) {
            synchronized (this.stateLock) {
                Long pending = this.lastGeneration;
                if (pending != null && pending.longValue() == attempt.element) {
                    this.lastGeneration = null;
                }
            }
            this.transport.sendError(requestId, "busy");
        }
    }

    /**
     * live.stop: ends the stream (any stream when stream is null). With cancelStart, a start that
     * is reserved but not attached yet is called off as well. The stream is closed outside the lock.
     */
    public final void stopStream(UUID stream, boolean cancelStart) {
        AutoCloseable stopped;
        Future timeout;
        synchronized (this.stateLock) {
            if (stream != null && !stream.equals(this.callId)) {
                return;
            }
            if (this.closeable == null && !(cancelStart && this.ended)) {
                return;
            }
            stopped = this.closeable;
            timeout = this.timeoutTask;
            this.closeable = null;
            this.timeoutTask = null;
            this.callId = null;
            this.ended = false;
            this.lastGeneration = null;
            this.startedAt = null;
            this.generation++;
            this.stateLock.notifyAll();
        }
        if (timeout != null) {
            timeout.cancel(false);
        }
        closeQuietly(stopped);
    }

    /** Ends the live side for good: no new stream, the current one closed, the channel released. */
    public final void close() {
        AutoCloseable stopped;
        Future timeout;
        DataChannel channel;
        synchronized (this.stateLock) {
            this.closing = true;
            stopped = this.closeable;
            timeout = this.timeoutTask;
            channel = this.dataChannel;
            this.closeable = null;
            this.timeoutTask = null;
            this.dataChannel = null;
            this.callId = null;
            this.ended = false;
            this.generation++;
            this.stateLock.notifyAll();
        }
        synchronized (this.closeLock) {
            this.sequence++;
            this.closeLock.notifyAll();
        }
        if (timeout != null) {
            timeout.cancel(false);
        }
        closeQuietly(stopped);
        if (channel != null) {
            channel.unregisterObserver();
            channel.close();
            channel.dispose();
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // The stream is gone either way.
        }
    }
}
