// One row of the H.265 level table: the largest picture (pixels), the frame rate allowed at that
// picture size, the highest bit rate, and the MediaCodec level constant they give.
package app.storage;

public final class EncoderLimit {
    public final long maxPictureSize;
    public final int maxFrameRate;
    public final int maxBitrate;
    public final int level;

    public EncoderLimit(long maxPictureSize, int maxFrameRate, int maxBitrate, int level) {
        this.maxPictureSize = maxPictureSize;
        this.maxFrameRate = maxFrameRate;
        this.maxBitrate = maxBitrate;
        this.level = level;
    }
}
