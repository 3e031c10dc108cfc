// Stands in, under Robolectric (a shadow named in robolectric.properties), for MediaMetadataRetriever on an MP4 file,
// whose frames Robolectric's retriever does not decode: the video's length comes from its container, and a frame is
// the first picture at or after the asked time, decoded with jcodec's H.264 decoder. Other sources stay
// Robolectric's.
package stubs.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class FrameRetrieverStandIn extends ShadowMediaMetadataRetriever {
    private File file;

    @Implementation
    protected void setDataSource(String path) {
        File candidate = new File(path);
        if (candidate.isFile() && path.endsWith(".mp4")) {
            file = candidate;
        } else {
            super.setDataSource(path);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (file == null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return file == null ? super.extractMetadata(keyCode) : null;
        }
        try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
            return String.valueOf(Math.round(MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta().getTotalDuration() * 1000));
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (file == null) {
            return super.getFrameAtTime(timeUs, option);
        }
        try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
            Picture picture = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(timeUs / 1e6).getNativeFrame();
            if (picture == null) {
                return null;
            }
            Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
            byte[] data = rgb.getPlaneData(0);
            int width = picture.getCroppedWidth();
            int height = picture.getCroppedHeight();
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int at = (y * rgb.getWidth() + x) * 3;
                    // jcodec keeps samples less 128.
                    argb[y * width + x] = 0xff000000 | (data[at] + 128) << 16 | (data[at + 1] + 128) << 8 | (data[at + 2] + 128);
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        return getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
