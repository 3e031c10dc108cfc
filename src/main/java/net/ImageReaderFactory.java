// R8's outlines of the API 29 ImageReader.newInstance call, as the first commit calls them: an RGBA
// reader of two images that the GPU draws into and the CPU reads, and the frame bus's camera input
// readers (six private pictures the GPU samples, or six YUV pictures the GPU samples and the CPU
// copies).
package net;

import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;

public final class ImageReaderFactory {
    private ImageReaderFactory() {
    }

    public static ImageReader createReader(int width, int height) {
        return ImageReader.newInstance(width, height, 1, 2,
                HardwareBuffer.USAGE_GPU_COLOR_OUTPUT | HardwareBuffer.USAGE_CPU_READ_OFTEN);
    }

    public static ImageReader gpuReader(int width, int height) {
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 6, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static ImageReader yuvReader(int width, int height) {
        return ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 6,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_CPU_READ_OFTEN);
    }
}
