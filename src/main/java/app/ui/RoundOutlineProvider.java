/*
 * Supplies a view outline: a rectangle over the view's current full width and height, with corners
 * rounded by a fixed pixel radius, recomputed each time the outline is requested.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.functions.Intrinsics;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final float radiusPx;

    public RoundOutlineProvider(float f) {
        this.radiusPx = f;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radiusPx);
    }
}
