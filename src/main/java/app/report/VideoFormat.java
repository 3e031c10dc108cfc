/*
 * Holds one clip setting as text and numbers: a name, codec, resolution, whole frame rate, quality
 * and clip length, all fixed at construction.
 */
package app.report;

/** A video clip's format and quality plus the clip length. */
public final class VideoFormat {
    public final String name;
    public final String codec;
    public final String resolution;
    public final int frameRate;
    public final String quality;
    /**
     * Like resolution and quality, the clip length is held as text for display.
     */
    public final String clipLength;

    public VideoFormat(String name, String codec, String resolution, int frameRate, String quality, String clipLength) {
        this.name = name;
        this.codec = codec;
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.quality = quality;
        this.clipLength = clipLength;
    }
}
