/*
 * Reports the end of playback to the page as an "ended" event. The event carries the clip index
 * and token captured when the MediaPlayer was set up, so the page can match it to the clip it
 * started.
 */
package app.dispatch;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final int position;
    public final VideoPlayer video;
    public final long token;

    public CompletionListener(VideoPlayer videoPlayer, long playerToken, int index) {
        video = videoPlayer;
        token = playerToken;
        position = index;
    }

    @Override
    public final void onCompletion(MediaPlayer it) {
        VideoPlayer videoPlayer = video;
        long playerToken = token;
        int index = position;
        //ignore callbacks from a player the video player has since replaced or closed
        if (videoPlayer.player == it && playerToken == videoPlayer.token) {
            videoPlayer.sendEvent(playerToken, index, "ended", null);
        }
    }
}
