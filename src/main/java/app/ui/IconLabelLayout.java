package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lays an icon and a label side by side. iconLeft and labelLeft are 0 until the caller sets them
 * before layout.
 */
public final class IconLabelLayout extends ViewGroup {
    public int iconLeft;
    public final ImageView icon;
    public final TextView label;
    public int labelLeft;

    public IconLabelLayout(Context context, ImageView imageView, TextView textView) {
        super(context);
        r0.h_2.e(context, "context");
        this.icon = imageView;
        this.label = textView;
        addView(imageView);
        addView(textView);
    }

    // Both children are centred vertically at their own left offsets.
    @Override // android.view.ViewGroup
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        ImageView imageView = this.icon;
        // The icon's offset rounds up but the label's rounds down. With height 49 and both
        // children 24 tall, the icon sits at 13 and the label at 12.
        int measuredHeight = ((height - imageView.getMeasuredHeight()) + 1) / 2;
        int iconX = this.iconLeft;
        imageView.layout(iconX, measuredHeight, imageView.getMeasuredWidth() + iconX, imageView.getMeasuredHeight() + measuredHeight);
        TextView textView = this.label;
        int measuredHeight2 = (height - textView.getMeasuredHeight()) / 2;
        int labelX = this.labelLeft;
        textView.layout(labelX, measuredHeight2, textView.getMeasuredWidth() + labelX, textView.getMeasuredHeight() + measuredHeight2);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ImageView imageView = this.icon;
        int iconWidth = imageView.getLayoutParams().width;
        // 1073741824 is MeasureSpec.EXACTLY. The icon is forced square at its layout-params width,
        // so those params must already be set.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(iconWidth, 1073741824);
        imageView.measure(makeMeasureSpec, makeMeasureSpec);
        // The label gets an unspecified width and at most the parent's height.
        this.label.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), Integer.MIN_VALUE));
        // The view always takes the full size it was offered, whatever the spec mode.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }
}
