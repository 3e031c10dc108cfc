/*
 * Handles MediaPlayer errors for one clip, identified by the player instance and token captured
 * when the listener was made.
 */
package app.dispatch;

import app.device.AppLog;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

	public final VideoPlayer player;
	public final long token;
	public final int code;

	public PlaybackErrorListener(VideoPlayer player, long token, int code) {
		this.player = player;
		this.token = token;
		this.code = code;
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int one, int two) {
		VideoPlayer state = this.player;
		long token = this.token;
		final int code = this.code;
		// Errors from an older player or token are ignored. For the current one, it logs both
		// codes, closes the player, then sends an "error" event with the stored code.
		if (state.player == mediaPlayer && token == state.token) {
			e0.j_2 logger = AppLog.buffer;
			StringBuilder stringBuilder = (new StringBuilder()).append("a clip could not be played (").append(one).append('/').append(two);
			stringBuilder.append(")");
			AppLog.warn("Player", stringBuilder.toString(), null);
			state.close();
			state.sendEvent(token, code, "error", null);
		}
		// Returning true marks the error handled, so MediaPlayer does not also call its completion
		// listener.
		return true;
	}
}
