// Stands in for the head unit's graphics buffer queues: a picture that the car's camera stand-in (CarCameras) or the
// GPU stand-in puts into a Surface reaches what reads that Surface (an ImageReader, through the graphics stand-in in
// stubs/shadows) or the SurfaceTexture behind it. The GPU stand-in has no renderer: what the frame bus draws into its
// consumers' surfaces (eglSwapBuffers) is the camera's newest picture, scaled, so read-backs get the camera's pixels.
package stubs.camera;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class Frames {
    /** Reads the pictures put into a Surface: the stand-in of an ImageReader's buffers. */
    public interface Consumer {
        int width();

        int height();

        void queue(int[] argb, int width, int height, long timestampNanos);
    }

    /** One picture: ARGB pixels, row by row. */
    static final class Picture {
        final int[] argb;
        final int width;
        final int height;

        Picture(int[] argb, int width, int height) {
            this.argb = argb;
            this.width = width;
            this.height = height;
        }
    }

    private static final Map<Surface, Consumer> consumers = Collections.synchronizedMap(new WeakHashMap<>());
    private static volatile Picture latest;

    private Frames() {
    }

    public static void register(Surface surface, Consumer consumer) {
        consumers.put(surface, consumer);
    }

    public static void unregister(Surface surface) {
        consumers.remove(surface);
    }

    static Consumer consumer(Surface surface) {
        return consumers.get(surface);
    }

    /** A camera's picture into a surface; false when nothing reads that surface. */
    static boolean post(Surface surface, int[] argb, int width, int height) {
        latest = new Picture(argb, width, height);
        Consumer consumer = consumers.get(surface);
        if (consumer == null) {
            return false;
        }
        consumer.queue(argb, width, height, System.nanoTime());
        return true;
    }

    /** A camera's picture into a SurfaceTexture: its frame listener hears of it, as from the native side. */
    static void post(SurfaceTexture texture, int[] argb, int width, int height) {
        latest = new Picture(argb, width, height);
        try {
            Method event = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
            event.setAccessible(true);
            event.invoke(null, new WeakReference<>(texture));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The GPU stand-in's frame into a surface: the newest camera picture. */
    public static void draw(Surface surface) {
        Picture picture = latest;
        Consumer consumer = consumers.get(surface);
        if (picture != null && consumer != null) {
            consumer.queue(picture.argb, picture.width, picture.height, System.nanoTime());
        }
    }
}
