package app.dispatch;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import app.call.Mapper;
import kotlin.Unit;

/**
 * at most one seek runs at a time and at most one waits behind it
 */
public final class SeekAction implements Mapper {
    public final int position;
    public final VideoPlayer video;

    public SeekAction(VideoPlayer videoPlayer, int newPosition) {
        position = newPosition;
        video = videoPlayer;
    }

    @Override
    public final Object apply2(Object obj) {
        @NonNull MediaPlayer mp = (MediaPlayer) obj;
        VideoPlayer videoPlayer = video;
        int posMs = this.position;
        //if a seek is still in progress, queue this seek command
        if (videoPlayer.seekingTo != -1) {
            // a newer request replaces any earlier queued one, so only the latest position is kept
            videoPlayer.queuedSeek = posMs;
            //otherwise if there is no ongoing seek, set this seek to be the current pending one and start it
        } else {
            videoPlayer.seekingTo = posMs;
            // SEEK_CLOSEST_SYNC lands on a sync frame, so playback may resume near posMs rather
            // than exactly at it
            mp.seekTo(posMs, MediaPlayer.SEEK_CLOSEST_SYNC);
        }
        return Unit.INSTANCE;
    }
}
