/*
 * Buffers frames for one live viewer between a producer calling setListener and a consumer thread
 * in drainQueue that writes them to the output stream. Under one lock, setListener queues, purges
 * or drops each frame in a 16-slot queue, and after an overflow stops queuing until sendRecovery
 * restarts from cached frames. A viewer with no write for 10000 clock units after a refused frame
 * is closed, and close wakes the consumer with a poison frame.
 */
package app.bridge;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import app.camera.Device;
import app.device.AppLog;
import app.device2.SwitchPredicate;
import app.vehicle.RemoteHandler;
import app.functions.Intrinsics;

public final class LiveStreamSession implements Channel {
    /**
     * Last frame with header bit 2 set, cached only up to 65536 bytes (a larger one clears it);
     * replayed first when queuing resumes.
     */
    public ByteChunk2 keyFrame;
    /**
     * Last frame passing isKeyFrame with header bit 4; replayed after keyFrame on resume, only
     * when keepAll is set.
     */
    public ByteChunk2 recoveryFrame;
    /**
     * True after an overflow; while set, frames skip the queue until sendRecovery clears it.
     */
    public boolean dropping;
    /**
     * Clock value when the queue first refused a frame; cleared after each successful write in
     * drainQueue.
     */
    public Long stalledSince;
    public final LiveStreamManager clock;
    public final RemoteHandler output;
    public final boolean keepAll;
    public final ArrayBlockingQueue frameQueue;
    public final ByteChunk2 poisonFrame;
    public final Object lock;
    public volatile Device quality;

    public LiveStreamSession(LiveStreamManager clock, RemoteHandler output, Device quality, boolean keepAll) {
        this.clock = clock;
        this.output = output;
        this.keepAll = keepAll;
        this.frameQueue = new ArrayBlockingQueue(16);
        this.poisonFrame = new ByteChunk2(0, new byte[0]);
        this.lock = new Object();
        this.quality = quality;
    }

    @Override
    public final boolean isOpen() {
        return this.keepAll;
    }

    @Override
    public final Device getDevice() {
        return this.quality;
    }

    /**
     * Replaces the quality under the lock, or returns false once the output is closed.
     */
    @Override
    public final boolean attach(Device quality) {
        Intrinsics.e(quality, "quality");
        synchronized (this.lock) {
            if (((AtomicBoolean) this.output.fourth).get()) {
                return false;
            }
            this.quality = quality;
            return true;
        }
    }

    @Override
    public final void setListener(ByteChunk2 frame) {
        Object obj = this.lock;
        LiveStreamManager manager = this.clock;
        synchronized (obj) {
            if (!((AtomicBoolean) this.output.fourth).get()) {
                if (frame.length != 0) {
                    byte header = frame.data[0];
                    int flags = header & 255;
                    if (LiveStreamManager.isKeyFrame(manager, frame)) {
                        // Without keepAll, frames passing isKeyFrame are discarded before they
                        // reach the queue or the stall check.
                        if (!this.keepAll) {
                            return;
                        }
                        if ((header & 4) != 0) {
                            this.recoveryFrame = frame;
                        }
                    } else if ((header & 2) != 0) {
                        this.keyFrame = frame.length <= 65536 ? frame : null;
                    }
                    Long since = this.stalledSince;
                    // Example: stalled at 1000 and now 11000 gives 10000, so the viewer is closed.
                    if (since != null && ((Number) manager.throttle.get()).longValue() - since.longValue() >= 10000) {
                        e0.j_2 logger = AppLog.buffer;
                        AppLog.debug("LiveStream", "live viewer stopped reading, closing its connection");
                        close();
                        return;
                    }
                    if (!this.dropping) {
                        if (this.frameQueue.offer(frame)) {
                            return;
                        }
                        // On a full queue, a frame passing isKeyFrame is dropped and only starts
                        // the stall clock; any other frame first evicts queued isKeyFrame frames
                        // and retries.
                        if (LiveStreamManager.isKeyFrame(manager, frame)) {
                            if (this.stalledSince == null) {
                                this.stalledSince = (Long) manager.throttle.get();
                                return;
                            }
                            return;
                        }
                        ArrayBlockingQueue arrayBlockingQueue = this.frameQueue;
                        FrameFilter filter = new FrameFilter(manager, 0);
                        Predicate predicate = new SwitchPredicate(filter, 2);
                        arrayBlockingQueue.removeIf(predicate);
                        if (this.frameQueue.offer(frame)) {
                            return;
                        }
                        // Still full: the queue is emptied and dropping is set, falling through so
                        // sendRecovery can resume at once if this frame qualifies.
                        if (this.stalledSince == null) {
                            this.stalledSince = (Long) manager.throttle.get();
                        }
                        this.frameQueue.clear();
                        this.dropping = true;
                    }
                    sendRecovery(frame, flags);
                }
            }
        }
    }

    /**
     * Clearing first guarantees room for the poison frame, so a consumer blocked in take wakes and
     * returns.
     */
    @Override
    public final void close() {
        synchronized (this.lock) {
            this.output.close();
            this.frameQueue.clear();
            this.frameQueue.offer(this.poisonFrame);
        }
    }

    /**
     * Reached only while dropping is set. Resumes once a keyFrame is cached and the frame fails
     * isKeyFrame with flag bit 1 set and bit 2 clear, queuing the cached frame, the recovery frame
     * if keepAll, then this frame.
     */
    public final void sendRecovery(ByteChunk2 frame, int flags) {
        ByteChunk2 cached = this.keyFrame;
        if (cached != null && !LiveStreamManager.isKeyFrame(this.clock, frame) && (flags & 1) != 0 && (flags & 2) == 0) {
            ArrayBlockingQueue arrayBlockingQueue = this.frameQueue;
            arrayBlockingQueue.offer(cached);
            if (this.keepAll) {
                ByteChunk2 recovery = this.recoveryFrame;
                if (recovery != null) {
                    arrayBlockingQueue.offer(recovery);
                }
            }
            arrayBlockingQueue.offer(frame);
            this.dropping = false;
        }
    }

    // Writes queued frames to the viewer until the connection closes or the poison frame arrives.
    public final void drainQueue() throws InterruptedException {
        while (!((AtomicBoolean) this.output.fourth).get()) {
            Object obj = this.frameQueue.take();
            if (obj == this.poisonFrame) {
                return;
            }
            ByteChunk2 frame = (ByteChunk2) obj;
            RemoteHandler webSocketSession = this.output;
            byte[] data = frame.data;
            int length = frame.length;
            // Holding the output's monitor keeps one frame's header and bytes together; a write
            // failure closes the output, which ends the loop.
            synchronized (webSocketSession) {
                if (!((AtomicBoolean) webSocketSession.fourth).get()) {
                    try {
                        ((OutputStream) webSocketSession.second).write(HttpUtils.buildFrameHeader(2, length));
                        ((OutputStream) webSocketSession.second).write(data, 0, length);
                        ((OutputStream) webSocketSession.second).flush();
                    } catch (IOException e) {
                        webSocketSession.close();
                    }
                }
            }
            // While the output stays open, clearing stalledSince after each write restarts the
            // stall timer in setListener.
            if (!((AtomicBoolean) this.output.fourth).get()) {
                synchronized (this.lock) {
                    this.stalledSince = null;
                }
            } else {
                return;
            }
        }
    }
}
