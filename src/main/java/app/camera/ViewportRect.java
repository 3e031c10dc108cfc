package app.camera;

/**
 * One tile of a camera layout: the part of the source picture it samples (sourceX, sourceY,
 * sourceWidth, sourceHeight) and where it lands in the target (left, top, width, height), all as
 * fractions of 0..1. mirrored flips the tile left to right.
 */
public final class ViewportRect {
    public final float sourceX;
    public final float sourceWidth;
    public final float left;
    public final float top;
    public final float width;
    public final float height;
    public final float sourceY;
    public final float sourceHeight;
    public final boolean mirrored;

    public ViewportRect(float sourceX, float sourceWidth, float left, float top, float width, float height, float sourceY, float sourceHeight, boolean mirrored) {
        this.sourceX = sourceX;
        this.sourceWidth = sourceWidth;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.sourceY = sourceY;
        this.sourceHeight = sourceHeight;
        this.mirrored = mirrored;
    }

    /** A tile of a strip: it samples the full source height and is not mirrored. */
    public ViewportRect(float sourceX, float sourceWidth, float left, float top, float width, float height) {
        this(sourceX, sourceWidth, left, top, width, height, 0.0f, 1.0f, false);
    }
}
