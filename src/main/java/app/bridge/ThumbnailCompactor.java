/*
 * Shrinks image bytes into a small JPEG no larger than a byte limit, returning null when the bytes
 * can't be decoded, compression fails, or even the lowest quality is too big. It probes the image
 * size first, picks a power-of-two sample size, decodes once, then recompresses at falling
 * qualities.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import app.call.Function2;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;

public final class ThumbnailCompactor extends FunctionReferenceImpl implements Function2 {
    /**
     * Shared instance standing for a two-argument reference to HttpUtils.compactPhoneThumbnail
     * taking bytes and an int.
     */
    public static final ThumbnailCompactor compactor = new ThumbnailCompactor(2, HttpUtils.class, "compactPhoneThumbnail", "compactPhoneThumbnail([BI)[B", 1);

    public ThumbnailCompactor(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj, Object limit) {
        byte[] bytes = (byte[]) obj;
        int maxSize = ((Number) limit).intValue();
        Intrinsics.e(bytes, "p0");
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads dimensions without allocating pixels; undecodable bytes leave
        // them non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Halve the resolution until the image fits within 320x240.
        while (width / sampleSize > 320 || height / sampleSize > 240) {
            sampleSize *= 2;
        }
        byte[] source = (byte[]) obj;
        int length = source.length;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, length, decodeOptions);
        if (bitmap == null) {
            return null;
        }
        try {
            // Try decreasing JPEG qualities until the result fits the size limit.
            for (int quality : new int[]{75, 50, 25}) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)) {
                    return null;
                }
                if (byteArrayOutputStream.size() <= maxSize) {
                    return byteArrayOutputStream.toByteArray();
                }
            }
            return null;
        } finally {
            // Recycling runs on every exit, since the returned bytes are a compressed copy that no
            // longer needs the bitmap.
            bitmap.recycle();
        }
    }
}
