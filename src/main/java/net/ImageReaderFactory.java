// R8's outline of the API 29 ImageReader.newInstance call, as the first commit calls it: an RGBA
// reader of two images that the GPU draws into and the CPU reads.
package net;

import android.hardware.HardwareBuffer;
import android.media.ImageReader;

public final class ImageReaderFactory {
    private ImageReaderFactory() {
    }

    public static ImageReader createReader(int width, int height) {
        return ImageReader.newInstance(width, height, 1, 2,
                HardwareBuffer.USAGE_GPU_COLOR_OUTPUT | HardwareBuffer.USAGE_CPU_READ_OFTEN);
    }
}
