/*
 * Defers one of four commands, chosen by kind, until a() runs: setting a player's overlay, mute or
 * playing flag, or sending a boot message through a session holder. The mute and playing cases
 * record the flag first and touch the MediaPlayer only under the player's lock, and only once it
 * is prepared.
 */
package app.dispatch;

import app.bridge.SessionHolder;

import android.media.MediaPlayer;

import org.json.JSONObject;

public final class PlayerCommand implements q0.a_2 {

	public final int kind;

	public final Object target;
	public final boolean flag;

	public PlayerCommand(int kind, Object target, boolean flag) {
		this.kind = kind;
		this.target = target;
		this.flag = flag;
	}

	@Override
	public final Object a() {
		try{
			switch(this.kind){
				case 0:{
					final VideoPlayer player = (VideoPlayer)this.target;
					player.overlayEnabled = this.flag;
					player.updateOverlay();
					return d0.g_2.a;
				}
				case 1:{
					final VideoPlayer player = (VideoPlayer)this.target;
					final boolean muted = this.flag;
					player.muted = muted;
					synchronized(player.lock){
						if(player.prepared){
							final MediaPlayer media = player.player;
							if(media!=null){
								// Muted maps to volume 0 and unmuted to full volume 1, on both
								// channels.
								float volume = player.muted ? 0.0f : 1.0f;
								media.setVolume(volume,volume);
							}
						}
						return d0.g_2.a;
					}
				}
				case 2:{
					final VideoPlayer player = (VideoPlayer)this.target;
					// Playing needs both the request and player.active, so asking to play an
					// inactive player pauses it instead.
					player.playing = this.flag && player.active;
					synchronized(player.lock){
						if(player.prepared){
							final MediaPlayer media = player.player;
							if(media!=null){
								if(player.playing){
									media.start();
								}else{
									media.pause();
								}
							}
						}
						return d0.g_2.a;
					}
				}
				default:{
					final SessionHolder holder = (SessionHolder)this.target;
					final boolean start = this.flag;
					final JSONObject payload = new JSONObject().put("op","boot").put("start",start);
					r0.h_2.d(payload,"put(...)");
					// Unlike the player cases, this returns whatever send returns for the payload
					// {"op":"boot","start":start}.
					return holder.send(payload);
				}
			}
		}catch(Throwable thrown){
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions (such as JSONException) without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
