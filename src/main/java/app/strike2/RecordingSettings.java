// The recording settings the load score reads: mode, resolution, frame rate, lens, codec and quality, audio, the
// turn-signal camera and whether remote access is on.
package app.strike2;

public final class RecordingSettings {
    public final String mode;
    public final String resolution;
    public final String frameRate;
    public final String lens;
    public final String codec;
    public final String quality;
    public final boolean audio;
    public final String turnSignal;
    public final boolean remote;

    public RecordingSettings(String mode, String resolution, String frameRate, String lens, String codec, String quality,
                             boolean audio, String turnSignal, boolean remote) {
        this.mode = mode;
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.lens = lens;
        this.codec = codec;
        this.quality = quality;
        this.audio = audio;
        this.turnSignal = turnSignal;
        this.remote = remote;
    }
}
