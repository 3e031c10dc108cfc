/*
 * Draws one icon per compass entry over the view, loading each bitmap once in the constructor and
 * placing it in onDraw from that entry's fraction pair. The placement area can be shrunk about the
 * centre through scaleX and scaleY. Every icon is painted twice: first as a translucent dark copy,
 * then as itself.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.pairs.ValuePair;
import kotlin.collections.CollectionsKt;
import app.strike2.CommonUtils;

public final class CompassView extends View {
    public final Paint bitmapPaint;
    public final ArrayList icons;
    public final Paint tintPaint;

    public CompassView(Context context) {
        super(context);
        List<ValuePair> list = CompassDirections.directions;
        // Presizes the list to the number of directions.
        ArrayList icons = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (ValuePair raw : list) {
            String side = (String) raw.b;
            ValuePair pos = (ValuePair) raw.c;
            Bitmap bmp = null;
            try {
                // Reads the PNG named after the direction; an IOException leaves the bitmap null
                // but still keeps the entry, and onDraw skips it.
                InputStream is = context.getAssets().open("web/img/ic_" + side + "_view.png");
                Bitmap decoded;
                try {
                    decoded = BitmapFactory.decodeStream(is);
                } catch (Throwable t) {
                    // Closes the stream while keeping the decode error as the primary failure,
                    // then rethrows it; only IOException is swallowed.
                    CommonUtils.closeSafely(is, t);
                    throw t;
                }
                CommonUtils.closeSafely(is, null);
                bmp = decoded;
            } catch (IOException e3) {
                bmp = null;
            }
            icons.add(new ValuePair(bmp, pos));
        }
        this.icons = icons;
        this.density = context.getResources().getDisplayMetrics().density;
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps the bitmap's alpha but replaces its colours with black at alpha 140, giving
        // a translucent silhouette.
        tint.setColorFilter(new PorterDuffColorFilter(Color.argb(140, 0, 0, 0), PorterDuff.Mode.SRC_IN));
        this.tintPaint = tint;
        this.rect = new RectF();
        // A scale of 1 fills the whole view; smaller values shrink the area around the centre.
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
    }
    public final float density;
    public final RectF rect;

    public float scaleX;

    public float scaleY;

    @Override
    public final void onDraw(Canvas canvas) {
        float scaledWidth = getWidth() * this.scaleX;
        float scaledHeight = getHeight() * this.scaleY;
        // Centres the scaled area, e.g. width 1000 at scaleX 0.5 gives scaledWidth 500 and offsetX
        // 250.
        float offsetX = (getWidth() - scaledWidth) / 2;
        float offsetY = (getHeight() - scaledHeight) / 2;
        // Sizes are in dp, so with density 2 an icon is 80 px and the gap 24 px.
        float iconSize = 40 * this.density;
        float offset = 12 * this.density;
        float shadowDy = 1 * this.density;
        for (Object item : this.icons) {
            ValuePair entry = (ValuePair) item;
            Bitmap bmp = (Bitmap) entry.b;
            ValuePair pos = (ValuePair) entry.c;
            if (bmp == null) continue;
            // The x fraction is shifted by 0.5, so x 0 anchors at mid-width and 0.5 at the right
            // edge.
            float cx = ((((Number) pos.b).floatValue() + 0.5f) * scaledWidth) + offsetX;
            float cy = (((Number) pos.c).floatValue() * scaledHeight) + offsetY;
            // Places the icon left of and below the anchor: with width 1000, density 2 and x 0.5,
            // cx is 1000, so left is 1000 - 24 - 80 = 896.
            float left = (cx - offset) - iconSize;
            float top = cy + offset;
            // Tinted copy one density pixel lower acts as a drop shadow.
            this.rect.set(left, top + shadowDy, left + iconSize, top + shadowDy + iconSize);
            canvas.drawBitmap(bmp, null, this.rect, this.tintPaint);
            this.rect.set(left, top, left + iconSize, top + iconSize);
            canvas.drawBitmap(bmp, null, this.rect, this.bitmapPaint);
        }
    }
}
