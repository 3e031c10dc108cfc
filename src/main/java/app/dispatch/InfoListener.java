/*
 * Listens for MediaPlayer info codes. On code 3, the start of video rendering, from the current
 * player, it makes the video view visible, lets the overlay appear and sends the page a
 * "firstFrame" event.
 */
package app.dispatch;

import android.media.MediaPlayer;
import android.view.View;

public final class InfoListener implements MediaPlayer.OnInfoListener {
    public final int position;
    public final VideoPlayer video;
    public final long token;

    public InfoListener(VideoPlayer videoPlayer, long playerToken, int index) {
        video = videoPlayer;
        token = playerToken;
        position = index;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        VideoPlayer videoPlayer = video;
        long playerToken = token;
        int index = position;
        //ignore callbacks from a player the video player has since replaced or closed
        if (videoPlayer.player == mp && playerToken == videoPlayer.token && what == 3) {
            videoPlayer.view.setVisibility(View.VISIBLE);
            // updateOverlay shows the overlay only when frameShown is true and the view is
            // visible, so both are set before it runs.
            videoPlayer.frameShown = true;
            videoPlayer.updateOverlay();

            videoPlayer.sendEvent(playerToken, index, "firstFrame", null);
        }
        return false;
    }
}
