/*
 * Reads camera frames back at a throttled rate by attaching an ImageReader surface to a FrameBus
 * as a named consumer. start sizes and creates the reader and its handler thread, then registers
 * the consumer. stop removes it from the bus and frees both, after which start can run again.
 * pollTimestamp limits how often a frame is taken, and reportError logs only the first failure
 * after each start. The reader, thread, closed flag and size are published and cleared under the
 * lock.
 */
package app.camera;

import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.text.Strings;
import net.ImageReaderFactory;

public final class FrameSink {
    public HandlerThread handlerThread;
    public ImageReader imageReader;
    public IntPair lastSize;
    public FrameBuffer sessionBinding;
    public final long minIntervalMs;
    public final String name;
    public final boolean mirrored;
    public final int width;
    public final int height;
    public final Object lock;
    public final q0.a_2 timeSource;
    public final q0.a_2 frameSource;
    /**
     * Long.MIN_VALUE means no frame has been accepted yet, so the next poll always passes.
     */
    public long lastTimestamp;
    /**
     * Set by reportError to silence repeated errors; start clears it.
     */
    public boolean closed;
    public int outWidth;
    public int outHeight;
    public CameraView rotation;

    /**
     * Interval checks use the elapsed-realtime clock, while returned timestamps come from
     * wall-clock time. For example, defaults 0x18 gives the name "detector" at 640 wide by 48
     * high, not mirrored.
     */
    public FrameSink(long minIntervalMs, int defaults) {
        ElapsedRealtimeFunction elapsedRealtime = ElapsedRealtimeFunction.INSTANCE;
        CurrentTimeMillisRef currentTime = CurrentTimeMillisRef.INSTANCE;
        // A set bit in defaults selects the default name, width, height or mirroring.
        String name = (defaults & 8) != 0 ? "detector" : "night-meter";
        int width = (defaults & 0x10) != 0 ? 640 : 64;
        int height = (defaults & 0x20) != 0 ? 480 : 48;
        boolean mirrored = (defaults & 0x40) != 0;
        this.minIntervalMs = minIntervalMs;
        this.timeSource = elapsedRealtime;
        this.frameSource = currentTime;
        this.name = name;
        this.width = width;
        this.height = height;
        this.mirrored = mirrored;
        this.lock = new Object();
        this.lastTimestamp = Long.MIN_VALUE;
        this.outWidth = this.width;
        this.outHeight = this.height;
        this.rotation = CameraView.STRIP;
    }

    /**
     * Returns null if less than minIntervalMs has passed since the last accepted frame. With a 500
     * ms interval and the last frame at 1000, a poll at 1300 gives null, while one at 1500 is
     * accepted and becomes the new reference.
     */
    public final Long pollTimestamp() {
        long nowMillis = ((Number) this.timeSource.a()).longValue();
        if (this.lastTimestamp != Long.MIN_VALUE && nowMillis - this.lastTimestamp < this.minIntervalMs) {
            return null;
        }
        this.lastTimestamp = nowMillis;
        return (Long) this.frameSource.a();
    }

    /**
     * Calling start again while a reader exists does nothing and returns true. It returns false
     * until the bus knows its crop size.
     */
    public final boolean start(FrameBus bus) {
        r0.h_2.e(bus, "bus");
        if (this.imageReader != null) {
            return true;
        }
        IntPair sessionSize = bus.crop;
        if (sessionSize == null) {
            return false;
        }
        // For the REAR layout the session size is scaled to fit within width by height; other
        // layouts use width by height exactly.
        IntPair targetSize = bus.layout == CameraView.REAR ? CameraGeometry.scaleToFit(sessionSize, this.width, this.height) : new IntPair(this.width, this.height);
        this.outWidth = targetSize.first;
        this.outHeight = targetSize.second;
        this.rotation = bus.layout;
        ImageReader reader = Build.VERSION.SDK_INT >= 29 ? ImageReaderFactory.createReader(targetSize.first, targetSize.second) : ImageReader.newInstance(targetSize.first, targetSize.second, 1, 2);
        r0.h_2.b(reader);
        HandlerThread thread = new HandlerThread(Strings.concat(this.name, "-frames"));
        thread.start();
        reader.setOnImageAvailableListener(new ImageAvailableHandler(this, reader), new Handler(thread.getLooper()));
        synchronized (this.lock) {
            this.imageReader = reader;
            this.handlerThread = thread;
            this.closed = false;
            this.lastSize = sessionSize;
        }
        // minIntervalMs must be non-zero here. For example, 500 ms gives 4, while 5000 ms gives 0,
        // which is raised to 1.
        int viaFramesPerReadback = (int) (2000L / this.minIntervalMs);
        if (viaFramesPerReadback < 1) {
            viaFramesPerReadback = 1;
        }
        String str = this.name;
        Surface surface = reader.getSurface();
        r0.h_2.d(surface, "getSurface(...)");
        // The consumer is registered only after the reader and thread are stored, and it carries
        // both the output size and the session size.
        bus.addConsumer(new CameraStream(str, surface, CameraSide.ALL, targetSize, null, viaFramesPerReadback, null, sessionSize, this.mirrored, null, 1616));
        String str2 = Strings.newBuilder("reading back ", this.outWidth, "x", this.outHeight, " every ").append(this.minIntervalMs).append("ms").toString();
        r0.h_2.e(str2, "message");
        String str3 = Strings.withTimestamp(System.currentTimeMillis(), " debug FrameSink ", str2);
        System.out.println((Object) str3);
        System.out.flush();
        return true;
    }

    /**
     * A null bus skips unregistering and only frees local resources.
     */
    public final void stop(FrameBus bus) {
        if (bus != null) {
            String name = this.name;
            r0.h_2.e(name, "name");
            synchronized (bus.consumers) {
                // Removes every consumer with this sink's name under the bus's own lock, then
                // queues a command with the same name for the bus to handle.
                e0.t_2.F(bus.consumers, new OutputFormatter(name, 0));
            }
            bus.commands.add(new PendingTask(name, null));
        }
        synchronized (this.lock) {
            ImageReader reader = this.imageReader;
            this.imageReader = null;
            if (reader != null) {
                // The listener is detached before close, so no callback runs against a closed
                // reader.
                reader.setOnImageAvailableListener(null, null);
            }
            if (reader != null) {
                reader.close();
            }
            HandlerThread handlerThread = this.handlerThread;
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
            this.handlerThread = null;
            this.sessionBinding = null;
            this.lastSize = null;
            // Resetting the size and timestamp makes the next start rebuild everything and the
            // next poll pass at once.
            this.lastTimestamp = Long.MIN_VALUE;
        }
    }

    public final void reportError(RuntimeException error) {
        if (this.closed) {
            return;
        }
        this.closed = true;
        String str = Strings.concatChecked("could not read a camera frame: ", error.getMessage(), "message");
        String str2 = Strings.withTimestamp(System.currentTimeMillis(), " error FrameSink ", str);
        System.out.println((Object) str2);
        System.out.flush();
    }
}
