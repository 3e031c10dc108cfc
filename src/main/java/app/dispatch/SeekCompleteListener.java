package app.dispatch;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final int position;
    public final VideoPlayer video;
    public final long token;

    public SeekCompleteListener(VideoPlayer videoPlayer, long playerToken, int index) {
        video = videoPlayer;
        token = playerToken;
        position = index;
    }

    @Override
    public final void onSeekComplete(MediaPlayer it) {
        boolean send;
        VideoPlayer videoPlayer = video;
        long playerToken = token;
        int index = position;
        //ignore callbacks from a player the video player has since replaced or closed
        if (videoPlayer.player == it && playerToken == videoPlayer.token) {
            @NonNull MediaPlayer mp = it;
            //lock the player state so that another thread cannot trigger a seek
            //without this lock, it would be possible for a seek to occur at the same time as this event and send the wrong event
            synchronized (videoPlayer.lock) {
                // cleared first so the queued seek can become the running one
                videoPlayer.seekingTo = -1;
                //check if any seeks are queued up; if not, send an event that seeking has completed
                int queuedSeek = videoPlayer.queuedSeek;
                videoPlayer.queuedSeek = -1;
                //if no seek is queued or the player is not prepared, start no further seek
                if (queuedSeek == -1 || !videoPlayer.prepared) {
                    send = true;
                }
                else {
                    //if there is still a seek that has not been completed, queue this seek command
                    if (videoPlayer.seekingTo != -1) {
                        videoPlayer.queuedSeek = queuedSeek;
                        send = false;
                    }
                    //otherwise if there is no ongoing seek, set this seek to be the current pending one and start it
                    else {
                        videoPlayer.seekingTo = queuedSeek;
                        mp.seekTo(queuedSeek, MediaPlayer.SEEK_CLOSEST_SYNC);
                        send = false;
                    }
                }
            }
            // sent outside the lock and only when no further seek was started, so seeking to 1000
            // and then 5000 while the first runs yields one "seeked", after 5000
            if (send) videoPlayer.sendEvent(playerToken, index, "seeked", null);
        }
    }
}
