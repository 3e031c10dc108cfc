// The cabin audio track's format, as the audio reader's header record gives it: the AAC codec
// config (csd), sample rate, channel count and bit rate.
package app.device2;

import java.util.Arrays;

public final class AudioConfig {
    public final byte[] csd;
    public final int sampleRate;
    public final int channelCount;
    public final int bitrate;

    public AudioConfig(byte[] csd, int sampleRate, int channelCount, int bitrate) {
        this.csd = csd;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AudioConfig)) return false;
        AudioConfig that = (AudioConfig) other;
        return Arrays.equals(csd, that.csd) && sampleRate == that.sampleRate && channelCount == that.channelCount && bitrate == that.bitrate;
    }

    @Override
    public int hashCode() {
        return ((Arrays.hashCode(csd) * 31 + sampleRate) * 31 + channelCount) * 31 + bitrate;
    }
}
