// The check a started YUV-input encoder must pass before the recorder copies camera pictures into
// it: it must hand out an input buffer whose image is YUV 4:2:0 at the recording size. Answers
// null when it does, else the reason. The buffer it took is left in lastOutputIndex, where the
// first copied picture uses it.
package app.storage;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;

import app.call.Mapper;

public final class ServiceConfig implements Mapper {
    public static final ServiceConfig DEFAULT = new ServiceConfig(500000L);

    public final long waitUs;

    public ServiceConfig(long waitUs) {
        this.waitUs = waitUs;
    }

    @Override
    public final Object apply2(Object obj) {
        CodecSession session = (CodecSession) obj;
        MediaCodec codec = session.codec;
        try {
            int index = codec.dequeueInputBuffer(this.waitUs);
            if (index < 0) {
                return "the encoder gave no input buffer within " + (this.waitUs / 1000L) + " ms";
            }
            session.lastOutputIndex = index;
            Image image = codec.getInputImage(index);
            if (image == null) {
                return "the encoder gives no input image";
            }
            if (image.getFormat() != ImageFormat.YUV_420_888) {
                return "the encoder's input image is format " + image.getFormat() + ", not YUV 4:2:0";
            }
            // CodecSession holds the width in trackIndex and the height in bufferSize here.
            if (image.getWidth() != session.trackIndex || image.getHeight() != session.bufferSize) {
                return "the encoder's input image is " + image.getWidth() + "x" + image.getHeight() + ", not " + session.trackIndex + "x" + session.bufferSize;
            }
            return null;
        } catch (IllegalStateException e) {
            return "the encoder failed: " + e.getMessage();
        }
    }
}
