/*
 * Loads a new clip into a VideoPlayer when a() runs. It drops the current media, stores the clip
 * fields and applies the layout. If the view's surface already exists, it prepares playback at
 * once.
 */
package app.dispatch;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public final class SurfaceSetup implements q0.a_2 {

	public final VideoPlayer player;
	public final String path;
	public final int position;
	public final String source;
	public final boolean looping;
	public final int volume;
	public final int width;
	public final int height;
	public final int left;
	public final int top;

	public SurfaceSetup(VideoPlayer player, String path, int position, String source, boolean looping, int volume, int width,
			int height, int left, int top) {
		this.player = player;
		this.path = path;
		this.position = position;
		this.source = source;
		this.looping = looping;
		this.volume = volume;
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
	}

	@Override
	public final Object a() {
		VideoPlayer player = this.player;
		final String path = this.path;
		final int position = this.position;
		String source = this.source;
		boolean looping = this.looping;
		int volume = this.volume;
		int width = this.width;
		int height = this.height;
		int left = this.left;
		int top = this.top;

		// Release comes first so the old media is dropped before url and the other fields are
		// overwritten. The constructor's position, source and looping arguments land in clipId,
		// angle and muted.
		player.release();
		player.url = path;
		player.clipId = position;
		player.angle = source;
		player.muted = looping;
		player.playing = player.active;
		player.frameShown = false;

		player.setLayout(volume, width, height, left, top);
		TextureView view = player.view;
		// Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE. With a surface ready, the view is
		// hidden and the player prepared now; without one, the view is shown and nothing is
		// prepared here.
		view.setVisibility(view.getSurfaceTexture() != null ? 4 : 0);
		SurfaceTexture surface = player.view.getSurfaceTexture();
		if (surface != null) {
			player.preparePlayer(surface);
		}

		return d0.g_2.a;
	}
}
