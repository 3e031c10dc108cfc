/*
 * Captures mono 16-bit PCM at 48 kHz from the microphone on a background thread, encodes it to AAC
 * with MediaCodec and streams the encoded output over a local TCP socket as length-prefixed
 * records. start() and stop() change the running flag and recordThread under lock. record() runs
 * on the thread that start() creates and leaves its loop as soon as running turns false or
 * recordThread no longer names it, so a stopped or replaced thread winds down on its own. Each
 * loop pass reads one PCM chunk and queues it into the encoder. drainEncoder() then writes
 * whatever output is ready: one header record first, and frame records after it.
 */
package app.storage;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import app.camera.ClipSourceFactory;
import app.device.AppLog;
import app.device2.ByteFormatter;
import app.functions.BooleanRef;
import app.functions.ObjectRef;
import app.strike.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AudioEncoder {
    /**
     * Volatile because record() and drainEncoder() read it on the record thread without taking
     * lock.
     */
    public volatile boolean running;
    public Thread recordThread;
    public ClipSourceFactory writer;
    /**
     * Supplies the PCM read buffer for record(); 13 is passed to its constructor as given.
     */
    public final ByteFormatter pool = new ByteFormatter(13);
    /**
     * Guards running and recordThread, and orders the microphone start in record() against stop().
     */
    public final Object lock = new Object();
    /**
     * Scratch copy of each encoded frame, reused across drainEncoder() calls on the record thread;
     * it only grows, to the largest frame seen.
     */
    public byte[] buffer = new byte[1024];

    // Starts the cabin microphone; its sound, as AAC, goes to the daemon's cabin audio port.
    public final void start() {
        synchronized (this.lock) {
            // A second start() while running does nothing, so one started session has one record
            // thread.
            if (this.running) {
                return;
            }
            this.running = true;
            Thread thread = new Thread(this::record, "cabin-audio-encoder");
            // Daemon, so a record thread still in its loop does not keep the process alive.
            thread.setDaemon(true);
            // Set before thread.start() and inside lock, so record() finds itself as recordThread
            // unless stop() has already cleared it.
            this.recordThread = thread;
            thread.start();
        }
    }

    public final void stop() {
        Thread thread;
        synchronized (this.lock) {
            if (!this.running) {
                return;
            }
            // Both fields are cleared inside lock, so record() either starts the microphone before
            // this point or sees the cleared field under the same lock and returns without
            // starting it.
            this.running = false;
            thread = this.recordThread;
            this.recordThread = null;
        }
        // Read and called outside lock; record() calls get() on the same object in its finally, so
        // it runs on both paths.
        ClipSourceFactory closer = this.writer;
        if (closer != null) {
            closer.get();
        }
        if (thread != null) {
            try {
                // Waits at most 2 s for the record thread to leave; after that stop() returns even
                // if the thread is still working.
                thread.join(2000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see that it was interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    // The record thread: PCM from the microphone into the encoder, its output to 127.0.0.1:19888, until stopped.
    private void record() {
        // At 48 kHz, mono and 16-bit, each sample is 2 bytes, so one second of sound is 96000
        // bytes.
        int minSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least 4096 bytes (2048 samples, about 42.7 ms) per chunk; the AudioRecord below gets
        // twice this as its internal buffer.
        int size = Math.max(minSize, 4096);
        BooleanRef recording = new BooleanRef();
        ObjectRef record = new ObjectRef();
        MediaCodec encoder = null;
        Socket socket = new Socket();
        // Published through writer before the socket connects, so stop() can reach this object
        // during a blocking connect.
        ClipSourceFactory closer = new ClipSourceFactory(this, socket, this.lock, recording, record, 2);
        this.writer = closer;
        try {
            // Connects with a 2 s timeout; a refused or timed-out connect ends up in the catch as
            // an IOException.
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 19888), 2000);
            AudioRecord microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
            record.element = microphone;
            synchronized (this.lock) {
                // If stop() or a restart replaced recordThread while the socket was connecting,
                // this returns before the microphone starts, and the finally still releases the
                // recorder.
                if (this.recordThread != Thread.currentThread()) {
                    return;
                }
                microphone.startRecording();
                // The flag shared with the writer object is set in the same locked step that
                // starts the microphone.
                recording.element = true;
            }
            // Asks for inputs of size bytes; createEncoder falls back to the codec's own input
            // size if that is refused.
            encoder = createEncoder(size);
            DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] pcm = (byte[]) this.pool.apply2(Integer.valueOf(size));
            // Frame records are written only after the codec-config header, so this flag is
            // carried across loop passes.
            boolean headerWritten = false;
            while (this.running && this.recordThread == Thread.currentThread()) {
                // Blocks until up to pcm.length bytes arrive; a negative count is an error code
                // from AudioRecord.
                int read = microphone.read(pcm, 0, pcm.length);
                if (read < 0) {
                    AppLog.warn("CabinAudio", "the microphone stopped giving sound (" + read + ")", null);
                    break;
                }
                // The sound just read began this long ago, on the clock the camera's frames are stamped with.
                long timeUs = System.nanoTime() / 1000L - read / 2 * 1000000L / 48000;
                // For read = 4096, read / 2 = 2048 samples, and 2048 * 1000000 / 48000 = 42666 µs,
                // so timeUs is now minus about 42.7 ms. The next call waits up to 10 ms for a free
                // input buffer.
                int index = encoder.dequeueInputBuffer(10000L);
                // If no input buffer frees up within 10 ms, this chunk is not queued, and the next
                // read overwrites pcm.
                if (index >= 0) {
                    ByteBuffer input = encoder.getInputBuffer(index);
                    input.clear();
                    // Bytes beyond the input buffer's capacity are not queued.
                    int length = Math.min(read, input.remaining());
                    input.put(pcm, 0, length);
                    encoder.queueInputBuffer(index, 0, length, timeUs, 0);
                }
                // Drained after every chunk without waiting, so encoded frames go out with little
                // delay; the returned flag keeps the header state between passes.
                headerWritten = drainEncoder(encoder, info, output, headerWritten);
                output.flush();
            }
        } catch (IOException | RuntimeException e) {
            // Errors that arrive after stop() cleared running are not logged.
            if (this.running) {
                AppLog.warn("CabinAudio", "cabin audio stopped: " + e.getMessage(), null);
            }
        } finally {
            // Runs whether the loop ended normally, through stop(), or through an error; the
            // recorder and codec are released after the writer's get().
            closer.get();
            if (record.element != null) {
                ((AudioRecord) record.element).release();
            }
            if (encoder != null) {
                try {
                    // If the codec is no longer running, stop() throws IllegalStateException; it
                    // is ignored so that release() still runs.
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                }
                encoder.release();
            }
        }
    }

    /**
     * Configures with max-input-size set to inputBufferSize. If the codec rejects that with
     * IllegalArgumentException or IllegalStateException, this logs it and tries once more without
     * the key. A failure on the retry propagates. configureEncoder releases the failed codec
     * before rethrowing, so the retry starts with a new one.
     */
    public static MediaCodec createEncoder(int inputBufferSize) throws IOException {
        try {
            return configureEncoder(inputBufferSize);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Logger logger = AppLog.buffer;
            AppLog.debug("CabinAudio", "the audio encoder takes no " + inputBufferSize + "-byte input: " + e.getMessage());
            return configureEncoder(null);
        }
    }

    public static MediaCodec configureEncoder(Integer bufferSize) throws IOException {
        // AAC at 48 kHz mono; profile 2 is AAC-LC and the bitrate is 64 kbit/s, the same values
        // the header record in drainEncoder() reports.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1);
        format.setInteger("aac-profile", 2);
        format.setInteger("bitrate", 64000);
        if (bufferSize != null) {
            format.setInteger("max-input-size", bufferSize.intValue());
        }
        MediaCodec encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        try {
            // Flag 1 is CONFIGURE_FLAG_ENCODE; there is no surface or crypto.
            encoder.configure(format, null, null, 1);
            encoder.start();
            return encoder;
        } catch (Throwable th) {
            encoder.release();
            throw th;
        }
    }

    /**
     * Stops the recorder, and logs instead of throwing if it is not in a state that can stop.
     */
    public static void stopRecording(AudioRecord recorder) {
        try {
            recorder.stop();
        } catch (IllegalStateException e) {
            Logger logger = AppLog.buffer;
            AppLog.warn("CabinAudio", "the microphone could not stop: " + e.getMessage(), null);
        }
    }

    /**
     * Writes the output buffers the encoder has ready, without waiting, and returns whether the
     * header record has been written. Records are big-endian, through DataOutputStream: a type
     * byte, an 8-byte time, a 4-byte length and the payload. For example, a 200-byte frame becomes
     * 1 + 8 + 4 + 200 = 213 bytes. Frames dequeued before any header are dropped.
     */
    public final boolean drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo info, DataOutputStream output, boolean headerWritten) throws IOException {
        // Stops early once running is false, even if output remains.
        while (this.running) {
            int index = encoder.dequeueOutputBuffer(info, 0L);
            // Any negative index (no output yet, or a format or buffer change notice) ends this
            // pass; the next call carries on from there.
            if (index < 0) {
                break;
            }
            try {
                ByteBuffer outputBuffer = encoder.getOutputBuffer(index);
                if (outputBuffer != null) {
                    int outputSize = info.size;
                    if (outputSize > 0) {
                        // After positioning at info.offset, info.size bytes are copied out, so the
                        // codec buffer can be given back right away.
                        if (this.buffer.length < outputSize) {
                            this.buffer = new byte[outputSize];
                        }
                        ((Buffer) outputBuffer).position(info.offset);
                        outputBuffer.get(this.buffer, 0, info.size);
                        // Codec config data is written once as a header record.
                        if ((info.flags & 2) != 0) {
                            byte[] bytes = this.buffer;
                            int size = info.size;
                            // Flag 2 is BUFFER_FLAG_CODEC_CONFIG. The header record has time 0
                            // and, after the payload, three ints: sample rate, channel count and
                            // bitrate.
                            output.writeByte(1);
                            output.writeLong(0L);
                            output.writeInt(size);
                            output.write(bytes, 0, size);
                            output.writeInt(48000);
                            output.writeInt(1);
                            output.writeInt(64000);
                            // Flushed at once so the receiver gets the header before any frame.
                            output.flush();
                            headerWritten = true;
                        } else if (headerWritten) {
                            // The codec's presentation time in microseconds, on the same base as
                            // the timeUs queued in record().
                            long presentationTimeUs = info.presentationTimeUs;
                            byte[] bytes = this.buffer;
                            int size = info.size;
                            output.writeByte(2);
                            output.writeLong(presentationTimeUs);
                            output.writeInt(size);
                            output.write(bytes, 0, size);
                        }
                    }
                }
            } finally {
                // In finally, so the codec gets its buffer back even when a write throws; false
                // means not rendered, as there is no surface.
                encoder.releaseOutputBuffer(index, false);
            }
        }
        return headerWritten;
    }
}
