package app.camera;

import android.media.Image;
import android.media.ImageReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Copies the newest RGBA frame from the reader into the owner as a FrameBuffer.
 */
public final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    public final FrameSink owner;
    public final ImageReader reader;

    public ImageAvailableHandler(FrameSink frameSink, ImageReader imageReader) {
        this.owner = frameSink;
        this.reader = imageReader;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader imageReader) {
        Image image;
        // All work happens under the owner's lock, so replacing the reader and publishing a frame
        // cannot interleave.
        synchronized (this.owner.lock) {
            // Callbacks from a reader that has since been replaced are ignored.
            if (this.owner.imageReader != this.reader) {
                return;
            }
            try {
                // Takes only the newest image, dropping any older queued ones.
                image = this.reader.acquireLatestImage();
            } catch (IllegalStateException e) {
                this.owner.reportError(e);
                return;
            }
            if (image == null) {
                return;
            }
            FrameSink frameSink = this.owner;
            try {
                // The frame is dropped when no timestamp is pending; finally still closes the
                // image.
                if (frameSink.pollTimestamp() == null) {
                    return;
                }
                Image.Plane[] planes = image.getPlanes();
                Image.Plane plane = planes[0];
                ByteBuffer buffer = plane.getBuffer();
                int rowStride = plane.getRowStride();
                // 4 bytes per pixel. Rows are copied one at a time because rowStride can exceed
                // the row length through padding; a width of 640 gives 2,560 bytes per row.
                int rowLength = frameSink.outWidth * 4;
                int rows = frameSink.outHeight;
                byte[] rgba = new byte[rowLength * rows];
                int row = 0;
                for (int y = 0; y < rows; y++) {
                    ((Buffer) buffer).position(y * rowStride);
                    buffer.get(rgba, row, rowLength);
                    row += rowLength;
                }
                int width = frameSink.outWidth;
                int height = frameSink.outHeight;
                long timestamp = image.getTimestamp();
                // The image time is in nanoseconds; non-positive becomes null. 1,500,000 ns
                // becomes 1,500 µs.
                Long positiveTimestamp = timestamp > 0 ? Long.valueOf(timestamp) : null;
                Long timestampMicros = positiveTimestamp != null ? Long.valueOf(positiveTimestamp.longValue() / 1000) : null;
                CameraView panel = frameSink.rotation;
                frameSink.sessionBinding = new FrameBuffer(width, height, rgba, timestampMicros, panel);
            } catch (RuntimeException e2) {
                frameSink.reportError(e2);
            } finally {
                // Always closed, so the reader can reuse the buffer.
                image.close();
            }
        }
    }
}
