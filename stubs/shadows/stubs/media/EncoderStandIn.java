// Stands in, under Robolectric (a shadow named in robolectric.properties), for the head unit's hardware H.264 encoder
// behind MediaCodec: Robolectric's MediaCodec has neither an input surface nor a video codec. A "video/avc" encoder
// (createEncoderByType) takes its pictures from its input surface, where the frame bus draws (stubs.camera.Frames), and
// encodes them with jcodec's H.264 encoder at the configured size and bit rate: a key frame first, then every
// i-frame-interval seconds and when asked (request-sync). As the device's encoders do, the output format carries the
// SPS and PPS (csd-0, csd-1), and each output buffer is one frame in Annex B. An "audio/mp4a-latm" encoder is the
// head unit's AAC encoder (AacEncoder): its input buffers take 16-bit PCM, and its output is the AudioSpecificConfig
// (a codec config buffer), then a frame each 1024 samples. Every other codec stays Robolectric's.
package stubs.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.encode.RateControl;
import org.jcodec.codecs.h264.io.model.SliceType;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.common.model.Size;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import stubs.camera.Frames;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

@Implements(MediaCodec.class)
public class EncoderStandIn extends ShadowMediaCodec implements Frames.Consumer {
    private static final byte[] START = {0, 0, 0, 1};

    private boolean avc;
    private boolean aac;
    private AacEncoder audio;
    private int channels;
    private final ByteBuffer[] inputs = new ByteBuffer[4];
    private final LinkedBlockingDeque<Integer> freeInputs = new LinkedBlockingDeque<>();
    // Audio output as {bytes, time in us, flags}; the time of the PCM not yet in a frame.
    private final LinkedBlockingDeque<Object[]> sounds = new LinkedBlockingDeque<>();
    private long pendingUs;
    private int pendingSamples;
    private volatile Surface surface;
    private int width;
    private int height;
    private long keyEveryUs;
    private H264Encoder encoder;
    // The newest pictures drawn into the surface, with their times (us); older ones are dropped when encoding lags.
    private final LinkedBlockingDeque<Object[]> pictures = new LinkedBlockingDeque<>();
    private final Map<Integer, ByteBuffer> outputs = new ConcurrentHashMap<>();
    private int nextIndex;
    private MediaFormat format;
    private Object[] heldFrame;
    private volatile boolean syncWanted;
    private long lastKeyUs;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean isEncoder) {
        super.__constructor__(name, nameIsType, isEncoder);
        avc = nameIsType && isEncoder && MediaFormat.MIMETYPE_VIDEO_AVC.equals(name);
        aac = nameIsType && isEncoder && MediaFormat.MIMETYPE_AUDIO_AAC.equals(name);
    }

    @Implementation
    protected void native_start() {
        super.native_start();
        if (!aac) {
            return;
        }
        MediaFormat input = getInputFormat();
        channels = Math.max(1, input.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        audio = new AacEncoder(input.getInteger(MediaFormat.KEY_SAMPLE_RATE), input.getNumber(MediaFormat.KEY_BIT_RATE, 64000).intValue());
        int size = Math.max(16384, input.getNumber(MediaFormat.KEY_MAX_INPUT_SIZE, 0).intValue());
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = ByteBuffer.allocateDirect(size);
            freeInputs.add(i);
        }
        sounds.add(new Object[]{audio.config(), 0L, MediaCodec.BUFFER_FLAG_CODEC_CONFIG});
    }

    @Implementation
    protected int native_dequeueInputBuffer(long timeoutUs) {
        if (!aac) {
            return super.native_dequeueInputBuffer(timeoutUs);
        }
        Integer index;
        try {
            index = timeoutUs < 0 ? freeInputs.take() : freeInputs.poll(timeoutUs, TimeUnit.MICROSECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            index = null;
        }
        if (index == null) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        inputs[index].clear();
        return index;
    }

    // The PCM of one input buffer, little-endian 16-bit samples, into the AAC encoder.
    @Implementation
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        if (!aac) {
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            return;
        }
        ByteBuffer pcm = inputs[index].duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int rate = getInputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
        if (pendingSamples == 0) {
            pendingUs = presentationTimeUs;
        }
        for (int at = offset; at + 2 * channels <= offset + size; at += 2 * channels) {
            double sample = 0;
            for (int c = 0; c < channels; c++) {
                sample += pcm.getShort(at + 2 * c);
            }
            pendingSamples++;
            byte[] frame = audio.add(sample / channels);
            if (frame != null) {
                sounds.add(new Object[]{frame, pendingUs, 0});
                pendingUs += pendingSamples * 1000000L / rate;
                pendingSamples = 0;
            }
        }
        freeInputs.add(index);
    }

    @Implementation
    protected Surface createInputSurface() {
        if (!avc) {
            return null;
        }
        MediaFormat input = getInputFormat();
        width = input.getInteger(MediaFormat.KEY_WIDTH);
        height = input.getInteger(MediaFormat.KEY_HEIGHT);
        int fps = Math.max(1, input.getNumber(MediaFormat.KEY_FRAME_RATE, 30).intValue());
        int bitrate = input.getInteger(MediaFormat.KEY_BIT_RATE);
        keyEveryUs = (long) (input.getNumber(MediaFormat.KEY_I_FRAME_INTERVAL, 1).floatValue() * 1000000L);
        encoder = new H264Encoder(new BitRate(bitrate / fps));
        Surface created = new Surface();
        Frames.register(created, this);
        surface = created;
        return created;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    // A picture drawn into the input surface, scaled to the encoder's size as YUV (jcodec keeps samples less 128).
    @Override
    public void queue(int[] argb, int pictureWidth, int pictureHeight, long timestampNanos) {
        int paddedWidth = (width + 15) & ~15;
        int paddedHeight = (height + 15) & ~15;
        Picture picture = Picture.createCropped(paddedWidth, paddedHeight, ColorSpace.YUV420J, new Rect(0, 0, width, height));
        byte[] luma = picture.getPlaneData(0);
        byte[] blue = picture.getPlaneData(1);
        byte[] red = picture.getPlaneData(2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[(int) ((long) y * pictureHeight / height) * pictureWidth + (int) ((long) x * pictureWidth / width)];
                int r = c >> 16 & 255;
                int g = c >> 8 & 255;
                int b = c & 255;
                luma[y * paddedWidth + x] = (byte) ((77 * r + 150 * g + 29 * b >> 8) - 128);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int at = y / 2 * (paddedWidth / 2) + x / 2;
                    blue[at] = (byte) (-43 * r - 85 * g + 128 * b >> 8);
                    red[at] = (byte) (128 * r - 107 * g - 21 * b >> 8);
                }
            }
        }
        pictures.add(new Object[]{picture, timestampNanos / 1000});
        while (pictures.size() > 2) {
            pictures.poll();
        }
    }

    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (aac) {
            Object[] sound;
            try {
                sound = timeoutUs < 0 ? sounds.take() : sounds.poll(timeoutUs, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            if (sound == null) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            byte[] data = (byte[]) sound[0];
            int index = nextIndex++ & 3;
            outputs.put(index, ByteBuffer.wrap(data));
            info.set(0, data.length, (Long) sound[1], (Integer) sound[2]);
            return index;
        }
        if (!avc) {
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
        Object[] frame = heldFrame;
        heldFrame = null;
        if (frame == null) {
            Object[] picture;
            try {
                picture = timeoutUs < 0 ? pictures.take() : pictures.poll(timeoutUs, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            if (picture == null || encoder == null) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            boolean first = format == null;
            frame = encode((Picture) picture[0], (Long) picture[1]);
            if (first) {
                // The first frame's parameter sets make the output format; the frame follows the format change.
                heldFrame = frame;
                return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
            }
        }
        byte[] data = (byte[]) frame[0];
        int index = nextIndex++ & 3;
        outputs.put(index, ByteBuffer.wrap(data));
        info.set(0, data.length, (Long) frame[1], (Boolean) frame[2] ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        return index;
    }

    // One picture as {Annex B bytes, time, key frame}; a key frame's SPS and PPS go to the output format instead.
    private Object[] encode(Picture picture, long timeUs) {
        boolean key = format == null || syncWanted || timeUs - lastKeyUs >= keyEveryUs;
        if (key) {
            syncWanted = false;
            lastKeyUs = timeUs;
        }
        // jcodec starts a key frame when its frame count reaches the interval.
        encoder.setKeyInterval(key ? 1 : Integer.MAX_VALUE);
        ByteBuffer out = ByteBuffer.allocate(Math.max(65536, width * height * 3));
        EncodedFrame encoded = encoder.encodeFrame(picture, out);
        ByteBuffer stream = encoded.getData();
        byte[] bytes = new byte[stream.remaining()];
        stream.get(bytes);
        ByteArrayOutputStream frame = new ByteArrayOutputStream(bytes.length);
        byte[] sps = null;
        byte[] pps = null;
        int at = next(bytes, 0);
        while (at >= 0) {
            int end = next(bytes, at + 4);
            byte[] unit = Arrays.copyOfRange(bytes, at, end < 0 ? bytes.length : end);
            int type = unit[4] & 31;
            if (type == 7) {
                sps = unit;
            } else if (type == 8) {
                pps = unit;
            } else {
                frame.write(unit, 0, unit.length);
            }
            at = end;
        }
        if (format == null && sps != null && pps != null) {
            MediaFormat made = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            made.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            made.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            format = made;
        }
        return new Object[]{frame.toByteArray(), timeUs, encoded.isKeyFrame()};
    }

    // The next 4-byte start code at or after from, or -1.
    private static int next(byte[] bytes, int from) {
        for (int i = from; i + 4 < bytes.length; i++) {
            if (bytes[i] == START[0] && bytes[i + 1] == START[1] && bytes[i + 2] == START[2] && bytes[i + 3] == START[3]) {
                return i;
            }
        }
        return -1;
    }

    // Each picture's QP follows how far the one before came from its share of the bit rate (a key frame's is three).
    static final class BitRate implements RateControl {
        private final int frameBits;
        private int qp = 30;
        private int used;
        private boolean lastKey;

        BitRate(int frameBits) {
            this.frameBits = Math.max(1, frameBits);
        }

        @Override
        public int startPicture(Size size, int maxSize, SliceType type) {
            if (used > 0) {
                double ratio = (double) used / (lastKey ? 3 * frameBits : frameBits);
                qp = Math.max(10, Math.min(50, qp + (ratio > 1.5 ? 2 : ratio > 1.1 ? 1 : ratio < 0.5 ? -2 : ratio < 0.9 ? -1 : 0)));
            }
            used = 0;
            lastKey = type == SliceType.I;
            return qp;
        }

        @Override
        public int initialQpDelta() {
            return 0;
        }

        @Override
        public int accept(int bits) {
            used += bits;
            return 0;
        }
    }

    @Implementation
    protected ByteBuffer getBuffer(boolean input, int index) {
        return aac ? (input ? inputs[index] : outputs.get(index)) : avc && !input ? outputs.get(index) : super.getBuffer(input, index);
    }

    @Implementation
    protected void validateOutputByteBuffer(ByteBuffer[] buffers, int index, MediaCodec.BufferInfo info) {
        if (!avc && !aac) {
            super.validateOutputByteBuffer(buffers, index, info);
        }
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        if (!avc && !aac) {
            super.releaseOutputBuffer(index, render);
        } else {
            outputs.remove(index);
        }
    }

    @Implementation
    protected MediaFormat getOutputFormat() {
        return avc && format != null ? format : super.getOutputFormat();
    }

    @Implementation
    protected void setParameters(String[] keys, Object[] values) {
        if (Arrays.asList(keys).contains(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME)) {
            syncWanted = true;
        }
    }

    @Implementation
    protected void native_stop() {
        Surface current = surface;
        if (current != null) {
            Frames.unregister(current);
        }
        pictures.clear();
        sounds.clear();
        freeInputs.clear();
    }

    @Implementation
    protected void native_release() {
        native_stop();
        encoder = null;
    }
}
