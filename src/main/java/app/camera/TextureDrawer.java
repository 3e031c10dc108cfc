/*
 * Holds the drawing state shared by two shader programs. The state is the quad vertices, a
 * texture-coordinate buffer and an access-ordered BufferCache that keeps at most twelve GL
 * buffers.
 */
package app.camera;

import java.nio.FloatBuffer;

public final class TextureDrawer {
    public final ShaderLocations mainLocations;
    public final ShaderLocations overlayLocations;
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer texCoordBuffer;
    public final BufferCache bufferCache;
    public int frameCount;
    public int currentTexture;

    public TextureDrawer(ShaderLocations mainLocations, ShaderLocations overlayLocations) {
        this.mainLocations = mainLocations;
        this.overlayLocations = overlayLocations;
        this.vertexBuffer = GlUtils.toFloatBuffer(GlUtils.QUAD_VERTICES);
        // The eight floats start at zero, enough for four two-component texture coordinates.
        this.texCoordBuffer = GlUtils.toFloatBuffer(new float[8]);
        this.bufferCache = new BufferCache(12, 0.75F, true);
    }
}
