package app.camera;

/**
 * The layout of one camera picture as FrameUtil.toFrameInfo reads it: format and size, the plane
 * count, the luma and both chroma strides, whether all planes are direct buffers, and the byte gap
 * between the U and V buffers (1 for NV12, -1 for NV21).
 */
public final class FrameInfo {
    public final int format;
    public final int width;
    public final int height;
    public final int planeCount;
    public final int rowStride;
    public final int pixelStride;
    public final int chromaRowStride;
    public final int chromaPixelStride;
    public final int vRowStride;
    public final int vPixelStride;
    public final boolean direct;
    public final long chromaGap;

    public FrameInfo(int format, int width, int height, int planeCount, int rowStride, int pixelStride, int chromaRowStride, int chromaPixelStride, int vRowStride, int vPixelStride, boolean direct, long chromaGap) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.planeCount = planeCount;
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
        this.chromaRowStride = chromaRowStride;
        this.chromaPixelStride = chromaPixelStride;
        this.vRowStride = vRowStride;
        this.vPixelStride = vPixelStride;
        this.direct = direct;
        this.chromaGap = chromaGap;
    }
}
