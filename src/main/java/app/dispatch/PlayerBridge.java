/*
 * Exposes methods the WebView's JavaScript can call. Playback commands go to the shared
 * VideoPlayer, while settings, timers, screen, sidebar, pin, size and clip-keeping calls are
 * handed straight to the callbacks given to the constructor. Each playback command carries a play
 * token and is posted through runWhenCurrent, so it runs on the view's thread and only if the
 * player's token still equals it. The page reads the token with page() and passes it back with
 * later commands, so a command whose token no longer matches is dropped.
 */
package app.dispatch;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import app.vehicle.ActionTask;
import app.vehicle.BooleanProvider;
import app.vehicle.ProbeSupplier;
import kotlin.text.StringsKt;

public final class PlayerBridge {
    public final WebViewCallback sidebarSink;

    public final ProbeSupplier backgroundState;
    public final VideoPlayer player;
    public final RouteDispatcher clipKeeper;
    public final ActionDispatcher settings;
    public final ActionTask sidebarState;
    public final LambdaAdapter pinSink;
    public final ActionDispatcher timers;
    public final ActionTask screenState;
    public final LambdaAdapter sizeSink;

    public PlayerBridge(
            @NonNull VideoPlayer player,
            @NonNull RouteDispatcher clipKeeper,
            @NonNull ActionDispatcher settings,
            @NonNull ActionTask sidebarState,
            @NonNull ProbeSupplier backgroundState,
            @NonNull ActionDispatcher timers,
            @NonNull LambdaAdapter sizeSink,
            @NonNull ActionTask screenState,
            @NonNull WebViewCallback sidebarSink,
            @NonNull LambdaAdapter pinSink
    ) {
        this.player = player;
        this.clipKeeper = clipKeeper;
        this.settings = settings;
        this.sidebarState = sidebarState;
        this.backgroundState = backgroundState;
        this.timers = timers;
        this.sizeSink = sizeSink;
        this.screenState = screenState;
        this.sidebarSink = sidebarSink;
        this.pinSink = pinSink;
    }

    @JavascriptInterface
    public final boolean inBackground() {
        return ((Boolean) backgroundState.get()).booleanValue();
    }

    @JavascriptInterface
    public final void keepForDriver(@NonNull String path, @NonNull String name) {
        clipKeeper.invoke(path, name);
    }

    @JavascriptInterface
    public final void pinSet(boolean on) {
        pinSink.apply(Boolean.valueOf(on));
    }

    @JavascriptInterface
    public final void play(long playToken, int tile, @NonNull String url, int left, int top, int width, int height, int radius, @NonNull String angle, boolean muted) {
        // Only URLs beginning with the fixed local server prefix are played; any other URL returns
        // without touching the player.
        if (!StringsKt.startsWith(url, "http://127.0.0.1:8090/", false)) return;
        @NonNull VideoPlayer videoPlayer = player;
        // SurfaceSetup receives the URL, tile index, angle, mute flag and layout rectangle in one
        // object, so the whole setup runs as a single posted step on the view thread.
        videoPlayer.runWhenCurrent(playToken, new SurfaceSetup(videoPlayer, url, tile, angle, muted, left, top, width, height, radius));
    }

    @JavascriptInterface
    public final int positionMs(long playToken) {
        int ms = 0;
        @NonNull VideoPlayer videoPlayer = player;
        // Reading under the player lock keeps release() from nulling or releasing the MediaPlayer
        // between these checks and getCurrentPosition.
        synchronized (videoPlayer.lock) {
            // A stale token, an unprepared player or no player at all gives 0, so the page gets a
            // real position only for the clip it asked about.
            if (playToken == videoPlayer.token && videoPlayer.prepared && videoPlayer.player != null) {
                ms = videoPlayer.player.getCurrentPosition();
            }
        }
        return ms;
    }

    @JavascriptInterface
    public final void preferences(@NonNull String theme, @NonNull String language, @NonNull String sidebar) {
        settings.apply(theme, language, sidebar);
    }

    @JavascriptInterface
    public final String screen() {
        return (String) screenState.get();
    }

    @JavascriptInterface
    public final void seek(long playToken, int positionMs) {
        @NonNull VideoPlayer videoPlayer = player;
        // The seek position is packed into a SeekAction now, and the wrapping object is posted to
        // run only while playToken is still current.
        @NonNull SeekAction seekAction = new SeekAction(videoPlayer, positionMs);
        videoPlayer.runWhenCurrent(playToken, new BooleanProvider(videoPlayer, seekAction, 3));
    }

    @JavascriptInterface
    public final void setAngle(long playToken, @NonNull String angle) {
        @NonNull VideoPlayer videoPlayer = player;
        videoPlayer.runWhenCurrent(playToken, new BooleanProvider(videoPlayer, angle, 4));
    }

    @JavascriptInterface
    public final void setMuted(long playToken, boolean on) {
        @NonNull VideoPlayer videoPlayer = player;
        videoPlayer.runWhenCurrent(playToken, new PlayerCommand(1, videoPlayer, on));
    }

    @JavascriptInterface
    public final void setPlaying(long playToken, boolean playing) {
        @NonNull VideoPlayer videoPlayer = player;
        videoPlayer.runWhenCurrent(playToken, new PlayerCommand(2, videoPlayer, playing));
    }

    @JavascriptInterface
    public final void setRect(long playToken, int left, int top, int width, int height, int radius) {
        @NonNull VideoPlayer videoPlayer = player;
        videoPlayer.runWhenCurrent(playToken, new ControllerAction(videoPlayer, left, top, width, height, radius));
    }

    @JavascriptInterface
    public final void setTiles(long playToken, boolean showTiles) {
        @NonNull VideoPlayer videoPlayer = player;
        videoPlayer.runWhenCurrent(playToken, new PlayerCommand(0, videoPlayer, showTiles));
    }

    @JavascriptInterface
    public final String sidebar() {
        return (String) sidebarState.get();
    }

    @JavascriptInterface
    public final void sidebarCovered(boolean open) {
        sidebarSink.apply(Boolean.valueOf(open));
    }

    @JavascriptInterface
    public final void size(int risk) {
        sizeSink.apply(Integer.valueOf(risk));
    }

    @JavascriptInterface
    public final void stop(long playToken) {
        @NonNull VideoPlayer videoPlayer = player;
        videoPlayer.runWhenCurrent(playToken, new ActionTask(3, videoPlayer));
    }

    @JavascriptInterface
    public final long page() {
        // Returns the token the page passes back to the token-checked commands; it is read without
        // the lock, and the field is volatile.
        return player.token;
    }

    @JavascriptInterface
    public final void holdTimers(long token, boolean hold) {
        // The token is passed to timers as given; unlike the playback commands, it is not compared
        // with the player's token here.
        timers.invoke(Long.valueOf(token), Boolean.valueOf(hold));
    }
}
