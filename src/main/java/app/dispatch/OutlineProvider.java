/*
 * Gives the video view a rounded-rectangle outline filling the view, using the player's
 * cornerRadius, which setLayout updates before invalidating the outline.
 */
package app.dispatch;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

public final class OutlineProvider extends ViewOutlineProvider {
    public final VideoPlayer video;

    public OutlineProvider(VideoPlayer videoPlayer) {
        super();
        video = videoPlayer;
    }

    @Override
    public final void getOutline(@NonNull View view, @NonNull Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), video.cornerRadius);
    }
}
