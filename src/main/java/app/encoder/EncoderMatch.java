// The encoder chosen for a recording: the size it takes, its MIME type and bit rate, and whether
// H.265 was refused so that H.264 stands in.
package app.encoder;

public final class EncoderMatch {
    public final Object size;
    public final String mimeType;
    public final int bitrate;
    public final boolean fellBack;

    public EncoderMatch(Object size, String mimeType, int bitrate, boolean fellBack) {
        this.size = size;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.fellBack = fellBack;
    }
}
