// One encoder to ask for: its MIME type and the bit rate the chosen quality gives it.
package app.storage;

public final class VideoEncoderSpec {
    public final String mimeType;
    public final int bitrate;

    public VideoEncoderSpec(String mimeType, int bitrate) {
        this.mimeType = mimeType;
        this.bitrate = bitrate;
    }
}
