package app.camera;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** GL buffer, viewport and crop-geometry helpers. */
public abstract class GlUtils {

    /** Property ids written together by {@link PanoramaSubscription#sendMode}. */
    public static final int[] CAMERA_KEYS = new int[]{1306529808, 1306529812, 1306529826, 1306529828, 1306529832};

    /**
     * Timeouts run from 5 s up to 10 min.
     */
    public static final long[] TIMEOUTS_MS = new long[]{5000, 30000, 60000, 120000, 300000, 600000};

    /**
     * Hold times are 10 min, 30 min and 1 h.
     */
    public static final long[] HOLD_TIMES_MS = new long[]{600000, 1800000, 3600000};

    /** The four clip-space corners of a full-screen quad. */
    public static final float[] QUAD_VERTICES = new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * The 4x4 identity matrix, in column-major order as GL expects.
     */
    public static final float[] IDENTITY_MATRIX = new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};

    public static final FloatBuffer toFloatBuffer(float[] values) {
        // GL reads client data from a direct buffer in native byte order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * size is in bytes, and the new buffer stays bound to target on return.
     */
    public static final int createBuffer(int target, int size, Buffer data) {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        GLES20.glBindBuffer(target, ids[0]);
        GLES20.glBufferData(target, size, data, GLES20.GL_STATIC_DRAW);
        return ids[0];
    }

    /** Sets the GL viewport to a rect given as fractions of the surface, measured from the top. */
    public static final void setViewport(ViewportRect area, IntPair surfaceSize) {
        // area.width scales with the surface width and area.height with the surface height. The
        // locals x and width hold the pixel width and height.
        int x = Math.round(area.width * surfaceSize.first);
        int width = Math.round(area.height * surfaceSize.second);
        int bottomRowHeight = Math.round(area.top * surfaceSize.second);
        // GL's origin is bottom-left. For example, a surface 1000 high with top 0.1 and height 0.5
        // gives y = 1000 - 100 - 500 = 400.
        int y = (surfaceSize.second - bottomRowHeight) - width;
        GLES20.glViewport(Math.round(area.left * surfaceSize.first), y, x, width);
    }

    /** Comma-joins four distinct camera ids in 0..255; null for anything else. */
    public static final String joinCameraIds(int[] cameraIds) {
        r0.h_2.e(cameraIds, "cameraIds");
        if (!(cameraIds.length == 4)) {
            return null;
        }
        for (int id : cameraIds) {
            if (id < 0 || id >= 256) {
                return null;
            }
        }
        // A duplicate collapses in the set, so {1, 2, 2, 3} ends with size 3 and returns null.
        Collection arrayList = new LinkedHashSet(e0.z_2.n(cameraIds.length));
        for (int entry : cameraIds) {
            arrayList.add(entry);
        }
        Collection deduplicatedIds = e0.m_2.k0(arrayList);
        if (!(deduplicatedIds.size() == 4)) {
            return null;
        }
        return e0.k_2.D(cameraIds, ",");
    }

    /** Interleaved x,y pairs in [-1,1] on a 65x49 grid, row by row. */
    public static final float[] buildGridVertices() {
        // 65 x 49 gives 3185 points, which is 6370 floats. The steps are 2/64 in x and 2/48 in y,
        // and both ends land exactly on -1 and 1.
        int gridX = 65;
        int gridY = 49;
        float[] vertices = new float[(gridX * gridY) * 2];
        int offset = 0;
        for (int y = 0; y < gridY; y++) {
            for (int x = 0; x < gridX; x++) {
                int xOffset = offset;
                offset++;
                vertices[xOffset] = (((float) x) * 2.0f) / ((float) (gridX - 1)) - 1.0f;
                int yOffset = offset;
                offset++;
                vertices[yOffset] = (((float) y) * 2.0f) / ((float) (gridY - 1)) - 1.0f;
            }
        }
        return vertices;
    }

    /**
     * The pixel crop inside the panel for a normalized box: the largest window
     * with the frame's aspect that fits the box and the frame's width, centred
     * in the box and rounded to pixels.
     */
    public static final Placement computeCrop(double[] crop, IntPair panel, IntPair frame) {
        // Example: a 1280x720 frame, a 1920x1080 panel and crop {0.5, 0, 0.5, 1}. The box is
        // 960x1080 and the width is min(960, 1920, 1280) = 960. The height is 540, and the offset
        // is (960, 270).
        double frameWidth = frame.first;
        double targetAspect = frameWidth / frame.second;
        double panelWidth = panel.first;
        double panelHeight = panel.second;
        double boxWidth = crop[2] * panelWidth;
        double boxHeight = crop[3] * panelHeight;
        // The floor of 1 keeps the window at least one pixel wide and high for a tiny or empty
        // box.
        int maxWidth = Math.max(1, t.m_2.k(Math.min(boxWidth, Math.min(boxHeight * targetAspect, frameWidth))));
        int maxHeight = Math.max(1, t.m_2.k(maxWidth / targetAspect));
        double offsetX = ((boxWidth - maxWidth) / 2.0d) + (crop[0] * panelWidth);
        double offsetY = ((boxHeight - maxHeight) / 2.0d) + (crop[1] * panelHeight);
        return new Placement(t.m_2.k(offsetX), t.m_2.k(offsetY), maxWidth, maxHeight);
    }

    /** True for an even width in 16..16384 and an even height in 16..4096. */
    public static final boolean isValidSize(Integer width, Integer height) {
        return width != null && height != null && new u0.c_2(16, 16384, 1).a(width)
                && new u0.c_2(16, 4096, 1).a(height) && width.intValue() % 2 == 0 && height.intValue() % 2 == 0;
    }

}
