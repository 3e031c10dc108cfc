/*
 * Shrinks its own text so the widest word fits the available width, with a size between 14 and 11
 * dp, recomputed on each measure before the normal TextView measure runs.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import app.functions.Intrinsics;

public final class AutoSizeTextView extends TextView {
    public final float maxTextSize = 14.0f;
    public final float minTextSize = 11.0f;
    public final Paint measurePaint;

    public AutoSizeTextView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.measurePaint = new Paint();
    }

    @Override // android.widget.TextView, android.view.View
    public final void onMeasure(int i, int i2) {
        int size = View.MeasureSpec.getSize(i) - getPaddingLeft() - getPaddingRight();
        // Skipped when the width mode is UNSPECIFIED (0) or no room is left after padding; the
        // text size then stays as it was.
        if (View.MeasureSpec.getMode(i) != 0 && size > 0) {
            float f = getResources().getDisplayMetrics().density;
            TextPaint paint = getPaint();
            // Measures with a copy of the paint at the maximum size, so the view's own paint is
            // not touched until a new size is chosen.
            Paint paint2 = this.measurePaint;
            paint2.set(paint);
            paint2.setTextSize(this.maxTextSize * f);
            CharSequence text = getText();
            Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
            Iterator it = x0.l_2.b0(text, new char[]{' '}, 0, 6).iterator();
            // Widest single word at the largest text size.
            Float f2;
            if (!it.hasNext()) {
                f2 = null;
            } else {
                float measureText = paint2.measureText((String) it.next());
                while (it.hasNext()) {
                    measureText = Math.max(measureText, paint2.measureText((String) it.next()));
                }
                f2 = Float.valueOf(measureText);
            }
            float floatValue = f2 != null ? f2.floatValue() : 0.0f;
            float f4 = size;
            // Scales down in proportion to the overflow but not below the minimum. For example, at
            // density 2 with 200 px of room and a widest word of 280 px at 28 px, 28×200/280 = 20
            // px, which is raised to the 22 px floor.
            float textSize = floatValue > f4 ? Math.max(this.minTextSize * f, (paint2.getTextSize() * f4) / floatValue) : paint2.getTextSize();
            // Skips changes under half a pixel, so re-measuring does not keep resetting the size;
            // unit 0 is pixels.
            if (Math.abs(getPaint().getTextSize() - textSize) > 0.5f) {
                setTextSize(0, textSize);
            }
        }
        super.onMeasure(i, i2);
    }
}
