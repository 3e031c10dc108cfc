package app.storage;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import app.camera.ClipSourceFactory;
import app.device.AppLog;
import app.device2.ByteFormatter;
import app.strike.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AudioEncoder {
    public volatile boolean running;
    public Thread recordThread;
    public ClipSourceFactory writer;
    public final ByteFormatter pool = new ByteFormatter(13);
    public final Object lock = new Object();
    public byte[] buffer = new byte[1024];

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
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1);
        format.setInteger("aac-profile", 2);
        format.setInteger("bitrate", 64000);
        if (bufferSize != null) {
            format.setInteger("max-input-size", bufferSize.intValue());
        }
        MediaCodec encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        try {
            encoder.configure(format, null, null, 1);
            encoder.start();
            return encoder;
        } catch (Throwable th) {
            encoder.release();
            throw th;
        }
    }

    public static void stopRecording(AudioRecord recorder) {
        try {
            recorder.stop();
        } catch (IllegalStateException e) {
            Logger logger = AppLog.buffer;
            AppLog.warn("CabinAudio", "the microphone could not stop: " + e.getMessage(), null);
        }
    }

    public final boolean drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo info, DataOutputStream output, boolean headerWritten) throws IOException {
        while (this.running) {
            int index = encoder.dequeueOutputBuffer(info, 0L);
            if (index < 0) {
                break;
            }
            try {
                ByteBuffer outputBuffer = encoder.getOutputBuffer(index);
                if (outputBuffer != null) {
                    int outputSize = info.size;
                    if (outputSize > 0) {
                        if (this.buffer.length < outputSize) {
                            this.buffer = new byte[outputSize];
                        }
                        ((Buffer) outputBuffer).position(info.offset);
                        outputBuffer.get(this.buffer, 0, info.size);
                        // Codec config data is written once as a header record.
                        if ((info.flags & 2) != 0) {
                            byte[] bytes = this.buffer;
                            int size = info.size;
                            output.writeByte(1);
                            output.writeLong(0L);
                            output.writeInt(size);
                            output.write(bytes, 0, size);
                            output.writeInt(48000);
                            output.writeInt(1);
                            output.writeInt(64000);
                            output.flush();
                            headerWritten = true;
                        } else if (headerWritten) {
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
                encoder.releaseOutputBuffer(index, false);
            }
        }
        return headerWritten;
    }
}
