/*
 * Frame layout that ignores the height it is offered and derives an exact height from its width
 * spec.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    // The height is always 9/16 of the measured width
    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        // For a width of 1600 px the height becomes exactly 900 px; integer division rounds down,
        // so a width of 1000 px gives 562 px.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec((View.MeasureSpec.getSize(i) * 9) / 16, View.MeasureSpec.EXACTLY));
    }
}
