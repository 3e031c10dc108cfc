/*
 * Horizontal LinearLayout that, when prepend is set, puts children added without an index at the
 * front instead of the end.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class LeadingLinearLayout extends LinearLayout {
    public final boolean prepend;

    public LeadingLinearLayout(Context context, boolean z) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.prepend = z;
        setOrientation(0);
    }

    @Override // android.view.ViewGroup
    public final void addView(View view, int i, ViewGroup.LayoutParams layoutParams) {
        Intrinsics.checkNotNullParameter(view, "child");
        Intrinsics.checkNotNullParameter(layoutParams, "params");
        // Children that would be appended go to the front instead
        int i2 = i;
        // An explicit index of 0 or more is kept. Adding A, B and C with the plain addView(child)
        // gives the order C, B, A, because ViewGroup routes those calls here with index -1.
        if (this.prepend && i < 0) {
            i2 = 0;
        }
        super.addView(view, i2, layoutParams);
    }
}
