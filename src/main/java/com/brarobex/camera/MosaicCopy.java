/*
 * Holds the state for copying camera frames through native code: a codec session, a frame action,
 * a completion task, an elapsed-time supplier, a FrameRateLimiter, a CopyStats sized at twice the
 * video dimensions, and a 22-slot int layout for copy. The constructor fills slots 16 to 21 and
 * writePlaneLayout fills per-image geometry below them.
 */
package com.brarobex.camera;

import android.media.Image;

import app.camera.CopyStats;
import app.camera.ElapsedRealtimeSupplier;
import app.camera.FrameRateLimiter;
import app.camera.IntPair;

import app.device2.DaemonAction2;

import app.call.Supplier;

import app.ui.ActionTask;

import kotlin.jvm.internal.Intrinsics;

import collections.Sets;

import app.storage.CodecSession;

import java.nio.ByteBuffer;
import java.util.Set;

public final class MosaicCopy {
    public final String tag;
    public final CodecSession input;
    public final DaemonAction2 output;
    public final ActionTask sink;
    public final q0.a_2 config;
    public final CopyStats pool;
    public final FrameRateLimiter buffer;
    public final int[] layout;
    public boolean started;

    public MosaicCopy(
        int[] byteSizes,
        IntPair videoSize,
        int bufferSize,
        CodecSession detection,
        DaemonAction2 frameAction,
        ActionTask completion
    ) {
        q0.a_2 internal = ElapsedRealtimeSupplier.ELAPSED_REALTIME;
        Intrinsics.checkNotNullParameter(detection, "input");
        this.tag = "recorder";
        this.input = detection;
        this.output = frameAction;
        this.sink = completion;
        this.config = internal;
        this.buffer = new FrameRateLimiter(bufferSize);
        // Both dimensions are doubled, so a 1920 by 1080 video gives CopyStats an IntPair of 3840
        // by 2160.
        this.pool = new CopyStats(
            bufferSize,
            new IntPair(videoSize.first * 2, videoSize.second * 2)
        );
        // Slots from 16 hold the source byte sizes, 20 and 21 the video size.
        this.layout = new int[22];
        // Runs before slots 20 and 21 are written, so those always end up holding the video size;
        // a byteSizes array longer than six entries throws here.
        System.arraycopy(byteSizes, 0, layout, 16, byteSizes.length);
        this.layout[20] = videoSize.first;
        this.layout[21] = videoSize.second;
    }

    /**
     * Writes eight slots, base to base+7: width, height, then the row and pixel stride of planes 0
     * to 2. Bases 0 and 8 therefore fill slots 0 to 15 exactly. planes needs at least three
     * entries or the loop throws.
     */
    public final void writePlaneLayout(int base, int width, int height, Image.Plane[] planes) {
        layout[base] = width;
        layout[base + 1] = height;
        for (int i = 0; i < 3; i++) {
            layout[(base + 2) + i * 2] = planes[i].getRowStride();
            layout[((base + 3) + i * 2)] = planes[i].getPixelStride();
        }
    }

    public static final native long copy(
        ByteBuffer dst, ByteBuffer a0, ByteBuffer a1, ByteBuffer b0, ByteBuffer b1,
        ByteBuffer selectors, int[] layout
    );

    public static final native long chromaGap(ByteBuffer a, ByteBuffer b);

    public static final Set<Float> FRACTIONS = Sets.setOf(new Float[]{0.0f, 0.5f});
}
