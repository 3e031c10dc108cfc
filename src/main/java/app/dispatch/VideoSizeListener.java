/*
 * Forwards size changes from the current MediaPlayer to reportVideoSize. That method ignores zero
 * sizes, stores the new source size, recomputes the transform and sends a "size" event to the
 * page.
 */
package app.dispatch;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final int position;
    public final VideoPlayer video;
    public final long token;

    public VideoSizeListener(VideoPlayer videoPlayer, long playerToken, int index) {
        video = videoPlayer;
        token = playerToken;
        position = index;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
        VideoPlayer videoPlayer = video;
        long playerToken = token;
        int index = position;
        //ignore callbacks from a player the video player has since replaced or closed
        if (videoPlayer.player == mp && playerToken == videoPlayer.token) {
            // The captured token and index tag the size event with this player's clip.
            videoPlayer.reportVideoSize(playerToken, index, w, h);
        }
    }
}
