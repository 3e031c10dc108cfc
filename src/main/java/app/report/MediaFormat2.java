/*
 * Holds one media format description in final fields that the constructor fills once: label, mime
 * type, audio and video flags, a resolution range, bitrate bounds, frame rate, two state flags and
 * options.
 */
package app.report;

import java.util.List;

import u0.a_2;

/*
Media format entry: label, mime type, flags, ranges and limits.
*/
public final class MediaFormat2 {

    public final String label;

    public final String mimeType;

    public final a_2 minResolution;

    public final a_2 maxResolution;

    public final int minBitrate;
    public final int maxBitrate;

    public final int frameRate;

    public final boolean tunable;
    public final boolean active;
    public final boolean hasAudio;
    public final boolean hasVideo;

    public final Object options;

    /**
     * Arguments map by position, not by name: the parameter frameRate fills minBitrate, bitrate
     * fills maxBitrate and fps fills frameRate. The options list is stored as a plain Object.
     */
    public MediaFormat2(String label, String mimeType, boolean audio, boolean video, a_2 minResolution, a_2 maxResolution, int frameRate, int bitrate, int fps, boolean tunable, boolean active, List options) {
        this.label = label;
        this.mimeType = mimeType;
        this.hasAudio = audio;
        this.hasVideo = video;
        this.minResolution = minResolution;
        this.maxResolution = maxResolution;
        this.minBitrate = frameRate;
        this.maxBitrate = bitrate;
        this.frameRate = fps;
        this.tunable = tunable;
        this.active = active;
        this.options = options;
    }
}
