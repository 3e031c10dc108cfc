// The bit rate each recording quality gives each codec, and the encoder search over them: the
// chosen codec first and, for H.265, H.264 after it when no H.265 encoder takes the picture.
package app.storage;

import app.encoder.EncoderMatch;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

public final class QualityBitrates {
    public static final String[] QUALITIES = {"economy", "standard", "high", "premium", "max"};
    // Bits per second by quality, in the order above.
    public static final int[] AVC = {4000000, 6000000, 8000000, 10000000, 12000000};
    public static final int[] HEVC = {2500000, 4000000, 5500000, 7000000, 9000000};

    public static int bitrate(String mime, String quality) {
        int index = 1;
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i].equals(quality)) {
                index = i;
            }
        }
        return "video/hevc".equals(mime) ? HEVC[index] : AVC[index];
    }

    public static List specs(String codec, String quality) {
        ArrayList specs = new ArrayList();
        if ("h265".equals(codec)) {
            specs.add(new VideoEncoderSpec("video/hevc", bitrate("video/hevc", quality)));
        }
        specs.add(new VideoEncoderSpec("video/avc", bitrate("video/avc", quality)));
        return specs;
    }

    // sizeFor(mime, bitrate) gives the size a hardware encoder takes, or null when none does.
    public static EncoderMatch findEncoder(String codec, String quality, Function2 sizeFor) {
        List specs = specs(codec, quality);
        for (int i = 0; i < specs.size(); i++) {
            VideoEncoderSpec spec = (VideoEncoderSpec) specs.get(i);
            Object size = sizeFor.invoke(spec.mimeType, Integer.valueOf(spec.bitrate));
            if (size != null) {
                return new EncoderMatch(size, spec.mimeType, spec.bitrate, i > 0);
            }
        }
        return null;
    }
}
