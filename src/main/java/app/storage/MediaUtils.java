// Shared pieces of the thumbnail cache: the small pool the pictures are made on, and the key that
// says which clip files (and which crop) a cached picture came from.
package app.storage;

import app.camera.FloatPoint;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MediaUtils {
    // Two decoders at most, eight waiting; more are refused and the caller answers UNAVAILABLE.
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(8));

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    // A changed or replaced file gives a new key, so its old picture is made again.
    public static String cacheKey(File file, File file2, FloatPoint offset) {
        StringBuilder key = new StringBuilder();
        key.append(file.getAbsolutePath()).append(':').append(file.length()).append(':').append(file.lastModified());
        if (file2 != null) {
            key.append('|').append(file2.getAbsolutePath()).append(':').append(file2.length()).append(':').append(file2.lastModified());
        }
        if (offset != null) {
            key.append('@').append(offset.x).append(',').append(offset.y);
        }
        return key.toString();
    }
}
