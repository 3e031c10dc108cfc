package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides the overlay when a touch goes down at or below
 * {@link PageViews#dismissY} while the overlay is shown.
 */
public final class TouchDismissListener implements View.OnTouchListener {
    public final PageViews host;

    public TouchDismissListener(PageViews pageViews) {
        this.host = pageViews;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN is checked, so moves and lifts never dismiss.
        if (motionEvent.getActionMasked() == 0) {
            PageViews pageViews = this.host;
            View view2 = pageViews.overlay;
            if (view2 != null && view2.getVisibility() == 0 && motionEvent.getY() >= pageViews.dismissY) {
                pageViews.setMenuOpen(false);
            }
        }
        // Never consumes the event, so the touched view still handles the same tap that dismissed
        // the overlay.
        return false;
    }
}
