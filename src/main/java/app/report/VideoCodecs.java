package app.report;

import app.camera.IntPair;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/** The video codecs to ask the hardware about — H.264 (“avc”) and H.265 (“hevc”). */
public abstract class VideoCodecs {
    public static final List CODECS = CollectionsKt.listOf(new d0.b_2[]{new d0.b_2("video/avc", ""), new d0.b_2("video/hevc", "")});

    public static final String codecKey(IntPair pair) {
        return pair.first + "" + pair.second;
    }
}
