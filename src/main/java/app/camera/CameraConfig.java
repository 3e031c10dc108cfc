/*
 * Holds one camera's immutable settings: preview size, backend, rotation, layout, camera ids,
 * mirroring, port and geometry source. withSource derives a copy with a new preview size and
 * source. A second constructor fills chosen fields with defaults, picked by bit mask, before
 * delegating to the main one.
 */
package app.camera;

public final class CameraConfig {
    /**
     * The array is stored by reference and shared with every copy made by withSource.
     */
    public final int[] aisCameraIds;
    public final BackendType backend;
    public final int cameraId;
    public final String geometrySource;
    public final CameraView layout;
    public final boolean mirroredFlag;
    public final int port;
    public final int previewHeight;
    public final int previewWidth;
    public final int rotation;
    public final String tag;
    public final boolean enabled;

    public CameraConfig(int cameraId, String tag, int previewWidth, int previewHeight, BackendType backend, int rotation, CameraView layout, int[] aisCameraIds, boolean mirroredFlag, int port, String geometrySource, boolean enabled) {
        r0.h_2.e(tag, "tag");
        r0.h_2.e(backend, "backend");
        r0.h_2.e(layout, "layout");
        r0.h_2.e(aisCameraIds, "aisCameraIds");
        r0.h_2.e(geometrySource, "geometrySource");
        this.cameraId = cameraId;
        this.tag = tag;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.backend = backend;
        this.rotation = rotation;
        this.layout = layout;
        this.aisCameraIds = aisCameraIds;
        this.mirroredFlag = mirroredFlag;
        this.port = port;
        this.geometrySource = geometrySource;
        this.enabled = enabled;
    }

    /**
     * Returns a new config equal to this one, except that previewWidth and previewHeight become
     * width and height and geometrySource becomes value; the receiver is left unchanged.
     */
    public CameraConfig withSource(String value, int width, int height) {
        r0.h_2.e(value, "source");
        int cameraId = this.cameraId;
        String tag = this.tag;
        BackendType backend = this.backend;
        int rotation = this.rotation;
        CameraView layout = this.layout;
        int[] aisCameraIds = this.aisCameraIds;
        return new CameraConfig(cameraId, tag, width, height, backend, rotation, layout, aisCameraIds, this.mirroredFlag, this.port, value, this.enabled);
    }

    /**
     * Each set bit in defaultsMask replaces one argument with a default: 16 backend LEGACY, 32
     * rotation 0, 64 layout STRIP, 128 ids {0,1,2,3}, 256 mirroredFlag false, 512 port 4123, 1024
     * geometrySource "configured", 2048 enabled false. Lower bits are ignored, so cameraId, tag
     * and sizes always come from the arguments. Example: mask 528 (16+512) keeps the given layout
     * but forces LEGACY and port 4123.
     */
    public CameraConfig(int cameraId, String tag, int previewWidth, int previewHeight, BackendType backend, int rotation, CameraView layout, int[] aisCameraIds, boolean mirroredFlag, int port, String geometrySource, boolean enabled, int defaultsMask) {
        this(cameraId, tag, previewWidth, previewHeight, (defaultsMask & 16) != 0 ? BackendType.LEGACY : backend, (defaultsMask & 32) != 0 ? 0 : rotation, (defaultsMask & 64) != 0 ? CameraView.STRIP : layout, (defaultsMask & 128) != 0 ? new int[]{0, 1, 2, 3} : aisCameraIds, (defaultsMask & 256) != 0 ? false : mirroredFlag, (defaultsMask & 512) != 0 ? 4123 : port, (defaultsMask & 1024) != 0 ? "configured" : geometrySource, (defaultsMask & 2048) != 0 ? false : enabled);
    }
}
