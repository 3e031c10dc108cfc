// Lets the first frame of the launcher's screen through and stops listening: the splash screen stays up until that
// frame, and the launch counts as fully drawn from there.
package app.diagnostics;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public final class SplashPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View root;
    public final Activity activity;

    public SplashPreDrawListener(View root, Activity activity) {
        this.root = root;
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        root.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.reportFullyDrawn();
        return true;
    }
}
