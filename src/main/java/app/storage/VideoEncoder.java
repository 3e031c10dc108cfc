// The recorder's hardware video encoder: started from a surface the camera draws into or from YUV
// buffers, it drains encoded frames into Samples (arrays from the pre-buffer) and hands them to
// enqueue; key frames are tagged with the split request they answer.
package app.storage;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;
import app.buffer.LockEntry;
import app.lang.ValuePair;
import java.nio.ByteBuffer;
import kotlin.jvm.functions.Function1;

public final class VideoEncoder {
    /** COLOR_FormatSurface: the encoder takes its pictures from an input surface. */
    private static final int SURFACE_INPUT = 2130708361;
    /** With no output for this long (ms) the encoder counts as stalled. */
    private static final long STALL_MS = 10000L;
    /** A split keyframe asked for this long ago (ms) without arriving is asked for again. */
    private static final long KEYFRAME_RETRY_MS = 2000L;

    public final int width;
    public final int height;
    public final int fps;
    public final int bitrate;
    public final String mime;
    public final LockEntry preBuffer;
    public final Function1 enqueue;
    public final KeyframeState keyframeState = new KeyframeState();
    public volatile boolean running;
    public volatile boolean failed;
    public volatile MediaFormat outputFormat;
    /** Uptime (ms) of the last encoded frame; 0 before the first. */
    public volatile long lastOutputMs;
    public volatile long startedAt;
    public MediaCodec codec;
    public Surface inputSurface;
    public Thread drainThread;

    public VideoEncoder(int width, int height, int fps, int bitrate, String mime, LockEntry preBuffer, Function1 enqueue) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.mime = mime;
        this.preBuffer = preBuffer;
        this.enqueue = enqueue;
    }

    // Configures and starts the encoder for the given input color format; null when no encoder
    // takes it. The pair holds the configured format and the running codec.
    public final synchronized ValuePair startEncoder(int colorFormat) {
        if (running) {
            return null;
        }
        MediaFormat format = EncoderSupport.createEncoderFormat(width, height, fps, bitrate, mime, colorFormat);
        if (format == null) {
            return null;
        }
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface surface = colorFormat == SURFACE_INPUT ? encoder.createInputSurface() : null;
            encoder.start();
            this.codec = encoder;
            this.inputSurface = surface;
        } catch (Exception e) {
            if (encoder != null) {
                encoder.release();
            }
            String message = "the " + mime + " encoder would not start at " + width + "x" + height + ": " + e.getMessage();
            System.out.println(System.currentTimeMillis() + " warn Recorder " + message);
            System.out.flush();
            return null;
        }
        this.failed = false;
        this.lastOutputMs = 0L;
        this.startedAt = SystemClock.uptimeMillis();
        this.running = true;
        Thread thread = new Thread(this::drain, "encoder");
        thread.start();
        this.drainThread = thread;
        return new ValuePair(format, encoder);
    }

    // Starts the encoder on an input surface and returns the surface; null when it would not start.
    public final Surface createInputSurface() {
        return startEncoder(SURFACE_INPUT) != null ? inputSurface : null;
    }

    private void drain() {
        MediaCodec encoder = this.codec;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (running) {
                int index = encoder.dequeueOutputBuffer(info, 10000L);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = encoder.getOutputFormat();
                    continue;
                }
                if (index < 0) {
                    continue;
                }
                try {
                    // Parameter sets reach the clips through the output format, not as frames.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer output = encoder.getOutputBuffer(index);
                        if (output != null) {
                            byte[] data = preBuffer != null ? preBuffer.obtain(info.size) : new byte[info.size];
                            output.position(info.offset);
                            output.get(data, 0, info.size);
                            boolean key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            long tag = 0L;
                            if (key) {
                                synchronized (keyframeState) {
                                    tag = keyframeState.requestId;
                                }
                            }
                            long id = preBuffer != null ? preBuffer.track(data) : 0L;
                            lastOutputMs = SystemClock.uptimeMillis();
                            enqueue.invoke(new Sample(data, info.size, info.presentationTimeUs, info.flags, tag, id, System.currentTimeMillis()));
                        }
                    }
                } finally {
                    encoder.releaseOutputBuffer(index, false);
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            if (running) {
                failed = true;
                String message = "the video encoder failed: " + e.getMessage();
                System.out.println(System.currentTimeMillis() + " error Recorder " + message);
                System.out.flush();
            }
        }
    }

    // Asks the encoder for a key frame at once.
    public final void requestKeyframe() {
        MediaCodec encoder = this.codec;
        if (encoder == null || !running) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        try {
            encoder.setParameters(parameters);
        } catch (IllegalStateException e) {
        }
    }

    // Asks for the key frame a clip split waits for; the frames that answer carry its id as tag.
    public final void scheduleKeyframe() {
        long now = SystemClock.uptimeMillis();
        boolean ask;
        synchronized (keyframeState) {
            if (keyframeState.requestId == 0L) {
                keyframeState.requestId = ++keyframeState.lastId;
                ask = true;
            } else {
                ask = now - keyframeState.requestedAt >= KEYFRAME_RETRY_MS;
            }
            if (ask) {
                keyframeState.requestedAt = now;
            }
        }
        if (ask) {
            requestKeyframe();
        }
    }

    // True once the encoder failed, or gave no frame for STALL_MS while running.
    public final boolean checkStalled() {
        if (!running) {
            return false;
        }
        if (failed) {
            return true;
        }
        long last = lastOutputMs != 0L ? lastOutputMs : startedAt;
        return SystemClock.uptimeMillis() - last > STALL_MS;
    }

    // Stops and releases the encoder; false when it would not stop, so the stop can be tried again.
    public final synchronized boolean stop() {
        MediaCodec encoder = this.codec;
        if (encoder == null) {
            running = false;
            return true;
        }
        running = false;
        boolean stopped = true;
        Thread thread = this.drainThread;
        try {
            if (thread != null) {
                thread.join(2000L);
            }
            encoder.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (IllegalStateException e) {
            String message = "the video encoder would not stop: " + e.getMessage();
            System.out.println(System.currentTimeMillis() + " warn Recorder " + message);
            System.out.flush();
            stopped = false;
        }
        encoder.release();
        Surface surface = this.inputSurface;
        if (surface != null) {
            surface.release();
        }
        this.codec = null;
        this.inputSurface = null;
        this.drainThread = null;
        return stopped;
    }
}
