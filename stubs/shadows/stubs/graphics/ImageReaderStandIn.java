// Stands in, under Robolectric (a shadow named in robolectric.properties), for the graphics buffers behind an
// ImageReader, whose native part Robolectric lacks: what the car's camera stand-in or the GPU stand-in puts into the
// reader's Surface (stubs.camera.Frames) becomes an Image in the reader's size and format (RGBA_8888, YUV_420_888 as
// NV12, or PRIVATE with a hardware buffer), and the reader's listener hears of it as from the native side.
package stubs.graphics;

import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import stubs.camera.Frames;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

@Implements(ImageReader.class)
public class ImageReaderStandIn implements Frames.Consumer {
    @RealObject
    private ImageReader reader;
    private Surface surface;
    private final ArrayDeque<Image> queue = new ArrayDeque<>();
    // Buffers of closed images, for the next ones.
    private final ArrayDeque<ByteBuffer[]> free = new ArrayDeque<>();

    @Implementation
    protected void nativeInit(Object weakSelf, int width, int height, int maxImages, long usage, int format, int dataSpace) {
    }

    @Implementation
    protected Surface nativeGetSurface() {
        surface = new Surface();
        Frames.register(surface, this);
        return surface;
    }

    @Implementation
    protected void nativeClose() {
        Frames.unregister(surface);
        synchronized (queue) {
            queue.clear();
            free.clear();
        }
    }

    @Implementation
    protected Image acquireNextImage() {
        synchronized (queue) {
            return queue.poll();
        }
    }

    @Implementation
    protected Image acquireLatestImage() {
        synchronized (queue) {
            Image image = queue.pollLast();
            while (!queue.isEmpty()) {
                queue.poll().close();
            }
            return image;
        }
    }

    @Override
    public int width() {
        return reader.getWidth();
    }

    @Override
    public int height() {
        return reader.getHeight();
    }

    @Override
    public void queue(int[] argb, int width, int height, long timestampNanos) {
        int w = reader.getWidth();
        int h = reader.getHeight();
        int format = reader.getImageFormat();
        ByteBuffer[] buffers;
        synchronized (queue) {
            buffers = free.poll();
        }
        Image image;
        if (format == ImageFormat.YUV_420_888) {
            if (buffers == null) {
                buffers = new ByteBuffer[]{ByteBuffer.allocateDirect(w * h), ByteBuffer.allocateDirect(w * h / 2)};
            }
            toNv12(argb, width, height, buffers[0], buffers[1], w, h);
            ByteBuffer v = buffers[1].duplicate();
            v.position(1);
            image = new StandInImage(format, w, h, timestampNanos, buffers, null, new StandInPlane(buffers[0], w, 1),
                    new StandInPlane(buffers[1].duplicate(), w, 2), new StandInPlane(v.slice(), w, 2));
        } else if (format == ImageFormat.PRIVATE) {
            image = new StandInImage(format, w, h, timestampNanos, null,
                    HardwareBuffer.create(w, h, HardwareBuffer.RGBA_8888, 1, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE));
        } else {
            if (buffers == null) {
                buffers = new ByteBuffer[]{ByteBuffer.allocateDirect(w * h * 4)};
            }
            toRgba(argb, width, height, buffers[0], w, h);
            image = new StandInImage(format, w, h, timestampNanos, buffers, null, new StandInPlane(buffers[0].duplicate(), w * 4, 4));
        }
        synchronized (queue) {
            queue.add(image);
            while (queue.size() > reader.getMaxImages()) {
                queue.poll().close();
            }
        }
        try {
            Method event = ImageReader.class.getDeclaredMethod("postEventFromNative", Object.class);
            event.setAccessible(true);
            event.invoke(null, new WeakReference<>(reader));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Nearest-neighbour scaling of the picture to the reader's size.
    static int pixel(int[] argb, int width, int height, int x, int y, int w, int h) {
        return argb[(int) ((long) y * height / h) * width + (int) ((long) x * width / w)];
    }

    static void toRgba(int[] argb, int width, int height, ByteBuffer out, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixel(argb, width, height, x, y, w, h);
                int at = (y * w + x) * 4;
                out.put(at, (byte) (c >> 16));
                out.put(at + 1, (byte) (c >> 8));
                out.put(at + 2, (byte) c);
                out.put(at + 3, (byte) (c >>> 24));
            }
        }
    }

    static void toNv12(int[] argb, int width, int height, ByteBuffer luma, ByteBuffer chroma, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixel(argb, width, height, x, y, w, h);
                int r = c >> 16 & 255;
                int g = c >> 8 & 255;
                int b = c & 255;
                luma.put(y * w + x, (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int at = y / 2 * w + x;
                    chroma.put(at, (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                    chroma.put(at + 1, (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                }
            }
        }
    }

    static final class StandInPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        StandInPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /** A picture handed out by the reader. */
    final class StandInImage extends Image {
        private final int format;
        private final int width;
        private final int height;
        private final long timestamp;
        private final ByteBuffer[] buffers;
        private final HardwareBuffer hardwareBuffer;
        private final Image.Plane[] planes;

        StandInImage(int format, int width, int height, long timestamp, ByteBuffer[] buffers, HardwareBuffer hardwareBuffer,
                Image.Plane... planes) {
            this.format = format;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
            this.buffers = buffers;
            this.hardwareBuffer = hardwareBuffer;
            this.planes = planes;
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public HardwareBuffer getHardwareBuffer() {
            return hardwareBuffer;
        }

        @Override
        public Image.Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return planes;
        }

        @Override
        public void close() {
            synchronized (queue) {
                if (mIsImageValid && buffers != null) {
                    free.add(buffers);
                }
                // As a device's image lets go of its graphics buffer when it is closed.
                if (hardwareBuffer != null) {
                    hardwareBuffer.close();
                }
                mIsImageValid = false;
            }
        }
    }
}
