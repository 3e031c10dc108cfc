package app.dispatch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

import app.call.Supplier;
import app.device.AppLog;
import app.strike.MapUtils;
import kotlin.Pair;
import net.Lines;
import text.Strings;

/**
 * Plays one clip at a time with a MediaPlayer painting a TextureView with rounded
 * corners. It scales the clip to fit the tile, zooms into the corner of the chosen
 * angle and reports playback events back to the page. It also places an overlay view
 * over the video.
 */
public final class VideoPlayer implements TextureView.SurfaceTextureListener, DownloadReceiver {
    public final TextureView view;
    public final WebViewCallback events;

    //a lock that is to be used for controlling access to the player
    public final Object lock = new Object();

    //a marker for the current clip's settings
    public volatile long token;

    /**
     * the index sent with every event next to token
     */
    public int clipId;
    public String url;
    /**
     * volatile because the prepared callback reads it as well as the view thread
     */
    public volatile boolean muted;
    public int width, height;
    public String angle = "";
    public float cornerRadius;

    public Surface surface;
    public MediaPlayer player;
    /**
     * gates every call that needs a prepared player; release clears it under the lock
     */
    public volatile boolean prepared;
    //the position of the seek in progress, or -1
    public int seekingTo = -1;
    //a seek waiting for the one in progress, or -1
    public int queuedSeek = -1;
    //the size of the video frame
    public int sourceWidth, sourceHeight;

    /**
     * active starts true and only pause clears it; the prepared callback starts playback only when
     * playing and active are both set
     */
    public boolean playing, active = true, frameShown;

    //whether the overlay should be shown
    public boolean overlayEnabled;
    /**
     * created on first show in updateOverlay, stays null until then
     */
    public CompassView overlay;

    //creates a new video player that paints onto [view] and reports events through [dispatcher]
    public VideoPlayer(TextureView view, WebViewCallback dispatcher) {
        events = dispatcher;
        this.view = view;

        //use a custom outlineProvider to round the corners of the TextureView
        view.setOutlineProvider(new OutlineProvider(this));
        view.setClipToOutline(true);

        //listen for the surface so the player can be created once it is available
        view.setSurfaceTextureListener(this);
    }

    //recalculates the video's transform matrix
    public final void updateTransform() {
        // nothing is drawn until setLayout has stored a positive size
        if (width <= 0 || height <= 0) return;
        @NonNull Matrix matrix = new Matrix();
        //first, scale the video to fill the space in the tile
        @NonNull Pair<? extends Number, ? extends Number> scale = Lines.fitScale(width, height, sourceWidth, sourceHeight);
        // scaling is about the tile centre, so the clip stays centred
        matrix.setScale(scale.getFirst().floatValue(), scale.getSecond().floatValue(), width / 2.0f, height / 2.0f);
        //pick the corner of the image that belongs to the chosen angle
        Float px = switch (angle) {
            case "front" -> {
                yield 0f;
            }
            case "right" -> {
                yield 1f;
            }
            case "rear" -> {
                yield 0f;
            }
            case "left" -> {
                yield 1f;
            }
            default -> null;
        };
        if (px != null) {
            float py = switch (angle) {
                case "front" -> {
                    yield 0f;
                }
                case "right" -> {
                    yield 0f;
                }
                case "rear" -> {
                    yield 1f;
                }
                case "left" -> {
                    yield 1f;
                }
                default -> 0.0f;
            };
            //zoom into that corner by a factor of two
            matrix.postScale(2.0f, 2.0f, px * width, py * height);
        }
        view.setTransform(matrix);
        view.invalidate();
        // the overlay uses the same fitScale result, so it is refreshed with each transform
        updateOverlay();
    }

    //prepares the player and begins streaming the clip
    public final void preparePlayer(@NonNull SurfaceTexture texture) {
        // without a url the surface is left unused until another call prepares the player
        @Nullable String src = url;
        if (src == null) return;
        // token and clipId are captured so every listener is tied to this clip and ignores
        // callbacks after a change
        long playerToken = token;
        int index = clipId;

        //create a synchronized block to lock the player
        //this prevents another thread from using the player while the player is in the process of updating its state
        synchronized (lock) {
            //if a player already exists, keep it
            if (player != null) return;

            //create a new MediaPlayer using a SurfaceTexture
            @NonNull MediaPlayer mp = new MediaPlayer();
            surface = new Surface(texture);
            // assigned before the listeners are attached so their identity checks see this player
            player = mp;
            mp.setSurface(surface);

            //create a new instance of MediaPlayerListener + to take actions when the player has loaded the file
            mp.setOnPreparedListener(new PreparedListener(this, playerToken, index));

            //create a new instance of OnVideoSizeChangedListener + to change the matrix when the player alters its dimensions
            mp.setOnVideoSizeChangedListener(new VideoSizeListener(this, playerToken, index));

            //create a new instance of OnInfoListener + to show the video frame when the player is ready to play
            mp.setOnInfoListener(new InfoListener(this, playerToken, index));

            //create a new instance of OnSeekCompleteListener + to start the next seek command when the current one has completed
            mp.setOnSeekCompleteListener(new SeekCompleteListener(this, playerToken, index));

            //create a new instance of OnCompletionListener + to send an event when the player completes playback
            mp.setOnCompletionListener(new CompletionListener(this, playerToken, index));

            //create a new instance of OnErrorListener + to handle errors when the player fails to load a file
            mp.setOnErrorListener(new PlaybackErrorListener(this, playerToken, index));

            //establish a connection to the media file being played
            try {
                @Nullable String rawCookies = CookieManager.getInstance().getCookie(src);
                // a missing cookie still sends an empty Cookie header
                @NonNull String cookies = rawCookies != null ? rawCookies : "";
                @NonNull Map<String, String> headers = MapUtils.mapOf(
                        new Pair<String, String>("Cookie", cookies)
                );
                //send the WebView's cookies for the clip's URL with the request
                mp.setDataSource(view.getContext(), Uri.parse(src), headers);
                //prepare the player asynchronously
                mp.prepareAsync();
            } catch (IOException e) {
                //if an error occurs, stop playback and send an error message
                AppLog.warn("Player", "a clip could not be opened", null);
                // close re-enters the lock through release, which Java monitors allow; clearing
                // url stops later surfaces from reopening the clip
                close();
                sendEvent(playerToken, index, "error", null);
            }
        }
    }

    //stores the video's size and reports it to the WebView
    public final void reportVideoSize(long playerToken, int index, int videoWidth, int videoHeight) {
        //only run the code if the video has a width and height
        if (videoWidth <= 0 || videoHeight <= 0) return;

        // e.g. token 7, clip 2 at 1920x1080 sends _event(7,2,'size',[1920,1080])
        sourceWidth = videoWidth;
        sourceHeight = videoHeight;
        //update the transform matrix to resize the video to match the frame
        updateTransform();

        //send an event to propagate the change in state to the WebView
        @NonNull String js = "_event(" + playerToken + "," + index + ",'size',[" + videoWidth + "," + videoHeight + "])";
        events.apply(js);
    }

    //resizes the TextureView frame
    public final void setLayout(int left, int top, int width, int height, int radius) {
        // a zero or negative size drops the whole call, including position and radius
        if (width <= 0 || height <= 0) return;
        this.width = width;
        this.height = height;
        cornerRadius = radius;
        @NonNull FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        view.setLayoutParams(lp);

        //refresh the rounded outline for the new size
        view.invalidateOutline();
        updateTransform();
    }

    //posts [body] to the view's thread
    public final void runWhenCurrent(long expectedToken, @NonNull q0.a_2 body) {
        //run the body on the view thread if it is still current
        view.post(new PlayerRunnable(expectedToken, this, body));
    }

    //pauses playback
    public final void pause() {
        // active is cleared too, so a player that finishes preparing later stays paused
        active = false;
        playing = false;
        //lock the player
        synchronized (lock) {
            @Nullable MediaPlayer mp = player;
            //pause playback on the prepared MediaPlayer if it is playing
            //the prepared field will prevent any calls to the MediaPlayer before it is finished preparing
            if (mp != null && prepared && mp.isPlaying()) mp.pause();
        }
        //send a pause event if a clip is playing
        if (url != null) sendEvent(token, clipId, "paused", null);
    }

    //releases the MediaPlayer and SurfaceTexture
    public final void release() {
        //lock the player
        synchronized (lock) {
            // cleared first so positionMs and pause stop calling the player before it is released
            prepared = false;
            //un-assign the seeks
            seekingTo = queuedSeek = -1;
            //release the MediaPlayer and Surface
            if (player != null) player.release();
            player = null;
            // zeroed so the next clip's transform waits for its own size report
            sourceWidth = sourceHeight = 0;
            if (surface != null) surface.release();
            surface = null;
        }
    }

    //sends an event back to the WebView
    public final void sendEvent(long playerToken, int index, @NonNull String name, @Nullable Integer millis) {
        @Nullable String extra = millis != null ? Strings.prefixInt(",", millis.intValue()) : null;
        @NonNull String argument = extra != null ? extra : "";
        @NonNull StringBuilder sb = new StringBuilder();
        @NonNull StringBuilder stringBuilder = sb.append("_event(")
                .append(playerToken)
                .append(",")
                .append(index);
        // name is placed in single quotes as it stands, so it must not contain a quote
        Strings.appendAll(stringBuilder, ",'", name, "'", argument);
        stringBuilder.append(")");
        @NonNull String js = stringBuilder.toString();
        events.apply(js);
    }

    //shows the overlay over the video, or hides it
    public final void updateOverlay() {
        // the overlay is hidden unless enabled, a first frame was shown, the view is visible and
        // the tile has a size
        if (!overlayEnabled || !frameShown || view.getVisibility() != View.VISIBLE
                || width <= 0 || height <= 0) {
            @Nullable CompassView compassView = overlay;
            if (compassView != null) compassView.setVisibility(View.GONE);
            return;
        }

        @Nullable CompassView compassView = overlay;
        if (compassView == null) {
            @Nullable ViewParent viewParent = view.getParent();
            @Nullable ViewGroup vg = viewParent instanceof ViewGroup p ? p : null;
            if (vg == null) return;

            @NonNull Context context = view.getContext();
            @NonNull CompassView compass = new CompassView(context);
            int tileIndex = vg.indexOfChild(view);
            // inserted right after the TextureView so it draws above it; the zero size is replaced
            // just below
            vg.addView(compass, tileIndex + 1, new FrameLayout.LayoutParams(0, 0));
            overlay = compass;
            compassView = compass;
        }

        @NonNull ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        @Nullable FrameLayout.LayoutParams src = layoutParams instanceof FrameLayout.LayoutParams l2 ? l2 : null;
        if (src == null) return;

        // copies the video's margins and size so the overlay covers the same tile
        compassView.setLayoutParams(new FrameLayout.LayoutParams(src));

        @NonNull Pair<? extends Number, ? extends Number> scale = Lines.fitScale(width, height, sourceWidth, sourceHeight);
        @NonNull Number sx = scale.getFirst();
        @NonNull Number sy = scale.getSecond();
        // redraws only when the scale changed
        if (compassView.scaleX != sx.floatValue() || compassView.scaleY != sy.floatValue()) {
            compassView.scaleX = sx.floatValue();
            compassView.scaleY = sy.floatValue();
            compassView.invalidate();
        }
        compassView.setVisibility(View.VISIBLE);
    }

    //closes the clip
    public final void close() {
        // url is cleared first so pause sends no event and a new surface does not reopen the clip
        url = null;
        playing = false;
        frameShown = false;
        release();
        view.setVisibility(View.GONE);
        updateOverlay();
    }

    @Override
    public final void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        // the player can only be created once the surface exists
        preparePlayer(surfaceTexture);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        release();
        // true lets the TextureView release the SurfaceTexture itself after the player's Surface
        // is released
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        updateTransform();
    }

    @Override
    public final void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
