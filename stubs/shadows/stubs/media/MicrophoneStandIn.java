// Stands in, under Robolectric (a shadow named in robolectric.properties, in place of Robolectric's own), for the
// head unit's cabin microphone behind AudioRecord: a started recording gives 16-bit PCM as fast as the sound comes,
// at the rate and channel count asked for, of the cabin's steady 220 Hz hum.
package stubs.media;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioRecord.class)
public class MicrophoneStandIn {
    @RealObject
    private AudioRecord record;
    private long startNanos;
    private long frames;

    // A tenth of a second of sound.
    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 10 * channelCount * 2;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        startNanos = System.nanoTime();
        frames = 0;
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        int channels = Math.max(1, record.getChannelCount());
        int rate = record.getSampleRate();
        int count = sizeInBytes / (2 * channels);
        long due = startNanos + (frames + count) * 1000000000L / rate;
        try {
            for (long wait; (wait = due - System.nanoTime()) > 0; ) {
                Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
        int at = offsetInBytes;
        for (int i = 0; i < count; i++, frames++) {
            short sample = (short) (6000 * Math.sin(2 * Math.PI * 220 * frames / rate));
            for (int c = 0; c < channels; c++) {
                audioData[at++] = (byte) sample;
                audioData[at++] = (byte) (sample >> 8);
            }
        }
        return count * 2 * channels;
    }
}
