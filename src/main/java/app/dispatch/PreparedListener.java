/*
 * When the current player finishes preparing, this marks it prepared, reports the video size and
 * applies the mute setting. It then starts playback if wanted and sends "ready" with the clip
 * duration in milliseconds.
 */
package app.dispatch;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int position;
    public final VideoPlayer video;
    public final long token;

    public PreparedListener(VideoPlayer videoPlayer, long playerToken, int index) {
        video = videoPlayer;
        token = playerToken;
        position = index;
    }

    @Override
    public final void onPrepared(MediaPlayer it) {
        VideoPlayer videoPlayer = video;
        long playerToken = token;
        int index = position;
        //ignore callbacks from a player the video player has since replaced or closed
        if (videoPlayer.player == it && playerToken == videoPlayer.token) {
            @NonNull MediaPlayer mp = it;
            // prepared gates positionMs, pause and queued seeks, so it is set before any of those
            // can act on this player.
            videoPlayer.prepared = true;
            videoPlayer.reportVideoSize(playerToken, index, mp.getVideoWidth(), mp.getVideoHeight());
            float vol = videoPlayer.muted ? 0.0f : 1.0f;
            mp.setVolume(vol, vol);
            // Playback starts only when both playing and active hold; pause() clears both.
            if (videoPlayer.playing && videoPlayer.active) mp.start();
            videoPlayer.sendEvent(playerToken, index, "ready", mp.getDuration());
            //if playback was not started, send an event that playback is paused
            if (!videoPlayer.playing || !videoPlayer.active) videoPlayer.sendEvent(playerToken, index, "paused", null);
        }
    }
}
