// Stands in, under Robolectric (a shadow named in robolectric.properties), for the head unit's list of media codecs:
// Robolectric's list starts empty, and the head unit has a hardware H.264 encoder (stubs.media.EncoderStandIn) that
// takes its pictures from an input surface or as YUV, up to 4096x2304 at 60 fps.
package stubs.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@Implements(MediaCodecList.class)
public class CodecListStandIn extends ShadowMediaCodecList {
    @Implementation
    protected static int native_getCodecCount() {
        int count = ShadowMediaCodecList.native_getCodecCount();
        if (count > 0) {
            return count;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4096, 2304);
        format.setString("size-range", "96x96-4096x2304");
        format.setString("alignment", "2x2");
        format.setString("block-size", "16x16");
        format.setString("block-count-range", "1-36864");
        format.setString("blocks-per-second-range", "1-2211840");
        format.setString("bitrate-range", "1-120000000");
        format.setString("frame-rate-range", "1-60");
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.qti.avc.encoder").setIsEncoder(true).setIsVendor(true)
                .setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline, high})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        return ShadowMediaCodecList.native_getCodecCount();
    }
}
