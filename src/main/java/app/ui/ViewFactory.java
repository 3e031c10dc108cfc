/*
 * Creates styled Android views and drawables from one context, theme and screen layout, with sizes
 * computed once in the constructor. Sizes in dp become whole pixels through toPx. When mirrored is
 * set, start and end gravity, horizontal margins and flippable icons swap sides. The static
 * helpers that take a ViewFactory and a trailing int mask treat each set bit as "use the default"
 * for one argument. Typefaces are made per weight and cached for reuse.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.functions.Intrinsics;
import app.strike2.CommonUtils;

/**
 * Builds views: cards, labels and icons, all styled from the theme and the
 * active layout (narrow or wide), in left-to-right or mirrored order.
 */
public final class ViewFactory {
    public final Context context;
    public final ThemeColors theme;
    /**
     * When true, start is the right side and end is the left.
     */
    public final boolean mirrored;
    public final ScreenSize layout;
    public final float density;
    /**
     * Maps a requested weight to its Typeface; filled lazily by typefaceForWeight.
     */
    public final HashMap typefaceCache;
    public final int startGravity;
    public final int endGravity;
    public final boolean narrow;
    /**
     * paddingLarge and paddingSmall are in pixels: 16 and 12 dp on narrow layouts, 20 and 16 dp
     * otherwise.
     */
    public final int paddingLarge;
    public final int paddingSmall;
    /**
     * Already in pixels: 12 dp times density.
     */
    public final float cornerRadius;
    /**
     * At least one pixel; the density is truncated, so 1.5 gives 1 and 3.5 gives 3.
     */
    public final int strokeWidth;

    public ViewFactory(ContextThemeWrapper contextThemeWrapper, ThemeColors theme, boolean z, ScreenSize layout) {
        Intrinsics.checkNotNullParameter(contextThemeWrapper, "context");
        Intrinsics.checkNotNullParameter(layout, "layout");
        this.context = contextThemeWrapper;
        this.theme = theme;
        this.mirrored = z;
        this.layout = layout;
        // Read once here, so every size this factory makes uses the density at construction.
        this.density = contextThemeWrapper.getResources().getDisplayMetrics().density;
        this.typefaceCache = new HashMap();
        this.startGravity = z ? Gravity.RIGHT : Gravity.LEFT;
        this.endGravity = z ? Gravity.LEFT : Gravity.RIGHT;
        boolean z2 = layout == ScreenSize.NARROW;
        this.narrow = z2;
        this.paddingLarge = toPx(z2 ? 16.0f : 20.0f);
        this.paddingSmall = toPx(z2 ? 12.0f : 16.0f);
        this.cornerRadius = 12.0f * this.density;
        this.strokeWidth = Math.max(1, (int) this.density);
    }

    /**
     * Mask bit 2 replaces f with cornerRadius, and bit 4 drops the stroke; when a stroke colour
     * remains, the border is strokeWidth wide. With mask 2, as ChoiceSelector and
     * createCardBackground use, the radius passed in is ignored and the stroke is kept.
     */
    public static GradientDrawable createRoundedBackground(ViewFactory viewFactory, int i, float f, Integer num, int i2) {
        if ((i2 & 2) != 0) {
            f = viewFactory.cornerRadius;
        }
        if ((i2 & 4) != 0) {
            num = null;
        }
        viewFactory.getClass();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius(f);
        if (num != null) {
            gradientDrawable.setStroke(viewFactory.strokeWidth, num.intValue());
        }
        return gradientDrawable;
    }

    public static void setSingleLineEllipsized(TextView textView) {
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Rounds ascent, descent and leading separately before adding: ascent -11.6, descent 3.2 and
     * leading 0.4 give 12 + 3 + 0 = 15 pixels.
     */
    public static int measureLineHeight(TextView view) {
        Paint.FontMetrics fontMetrics = view.getPaint().getFontMetrics();
        int ascent = Math.round(-fontMetrics.ascent);
        int height = Math.round(fontMetrics.descent) + ascent;
        return Math.round(fontMetrics.leading) + height;
    }

    /**
     * Mask bits choose defaults: 2 gives weight 400, 4 gives the theme's panelColor, and 8 gives
     * empty text.
     */
    public static TextView createText(ViewFactory viewFactory, float f, int i, int i2, String str, int i3) {
        return viewFactory.createLabel(f, (i3 & 2) != 0 ? 400 : i, (i3 & 4) != 0 ? viewFactory.theme.panelColor : i2, (i3 & 8) != 0 ? "" : str);
    }

    /**
     * The ripple colour is panelTint when bit 4 is set and i otherwise. It is clipped by a white
     * rounded mask with no stroke, whose radius is cornerRadius when bit 2 is set and 0 otherwise.
     */
    public static RippleDrawable createRipple(ViewFactory viewFactory, GradientDrawable gradientDrawable, int i, int i2) {
        float f = (i2 & 2) != 0 ? viewFactory.cornerRadius : 0.0f;
        int i3 = (i2 & 4) != 0 ? viewFactory.theme.panelTint : i;
        viewFactory.getClass();
        return new RippleDrawable(ColorStateList.valueOf(i3), gradientDrawable, createRoundedBackground(viewFactory, -1, f, null, 4));
    }

    /**
     * Takes start, top, end and bottom; bits 1, 2, 4 and 8 zero each of them in that order.
     * Mirrored swaps start and end, so start 8 with end 0 becomes a right margin of 8.
     */
    public static void setMarginsInDirection(ViewFactory viewFactory, LinearLayout.LayoutParams layoutParams, int i, int i2, int i3, int i4, int i5) {
        if ((i5 & 1) != 0) {
            i = 0;
        }
        if ((i5 & 2) != 0) {
            i2 = 0;
        }
        if ((i5 & 4) != 0) {
            i3 = 0;
        }
        if ((i5 & 8) != 0) {
            i4 = 0;
        }
        viewFactory.getClass();
        if (viewFactory.mirrored) {
            layoutParams.setMargins(i3, i2, i, i4);
        } else {
            layoutParams.setMargins(i, i2, i3, i4);
        }
    }

    /**
     * Half the gap, rounded up for positive odd gaps: 10 and 5 give 3, and 10 and 4 also give 3.
     * Integer division truncates toward zero, so 4 and 10 give -5/2 = -2.
     */
    public static int centerOffset(int i, int i2) {
        return (i - i2 + 1) / 2;
    }

    public final GradientDrawable createCardBackground() {
        ThemeColors themeColors = this.theme;
        return createRoundedBackground(this, themeColors.titleText, this.cornerRadius, themeColors.iconTint, 2);
    }

    public final LinearLayout createColumn() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * Text size is in sp (unit 1). Font padding is off, so line height follows the font metrics,
     * and the text sits at the start side, centred vertically.
     */
    public final TextView createLabel(float f, int i, int i2, CharSequence value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView view = new TextView(this.context);
        view.setTextSize(1, f);
        view.setTypeface(typefaceForWeight(i));
        view.setTextColor(i2);
        view.setIncludeFontPadding(false);
        view.setFallbackLineSpacing(true);
        view.setGravity(this.startGravity | Gravity.CENTER_VERTICAL);
        view.setText(value);
        return view;
    }

    /**
     * mutate() keeps the tint from changing other users of the same drawable, and a missing
     * drawable fails the not-null check. The icon is flipped horizontally only when z is set and
     * the layout is mirrored. sizeDp becomes a square width and height in pixels.
     */
    public final ImageView createIcon(int i, float sizeDp, int i3, boolean z) {
        ImageView imageView = new ImageView(this.context);
        Drawable drawable = imageView.getContext().getDrawable(i);
        Intrinsics.checkNotNull(drawable);
        Drawable iconDrawable = drawable.mutate();
        iconDrawable.setTint(i3);
        imageView.setImageDrawable(iconDrawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (z && this.mirrored) {
            imageView.setScaleX(-1.0f);
        }
        imageView.setLayoutParams(new LinearLayout.LayoutParams(toPx(sizeDp), toPx(sizeDp)));
        return imageView;
    }

    public final LeadingLinearLayout createPanel() {
        return new LeadingLinearLayout(this.context, this.mirrored);
    }

    public static LinearLayout.LayoutParams createWeightedParams(ViewFactory viewFactory, int i, int i2) {
        viewFactory.getClass();
        // Weight is always 0, so the sizes i and i2 are used as given.
        return new LinearLayout.LayoutParams(i, i2, 0.0f);
    }

    /**
     * Adds 0.5 before truncating, which rounds to nearest for non-negative values: 10 dp at
     * density 1.75 is 17.5 + 0.5, giving 18 px.
     */
    public final int toPx(float f) {
        return (int) ((f * this.density) + 0.5f);
    }

    /**
     * Returns null on IOException. The stream is handed to closeSafely on both the normal and the
     * failing decode path, and a decode failure is rethrown after that.
     */
    public final Bitmap loadAssetBitmap(String str) {
        try {
            InputStream input = this.context.getAssets().open(str);
            Bitmap decoded;
            try {
                decoded = BitmapFactory.decodeStream(input);
            } catch (Throwable th) {
                CommonUtils.closeSafely(input, th);
                throw th;
            }
            CommonUtils.closeSafely(input, null);
            return decoded;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The cache key is the weight asked for, even when a heavier weight is used instead. Weights
     * of 500 or less, or already in the parsed set, go to Typeface.create unchanged and
     * non-italic.
     */
    public final Typeface typefaceForWeight(int i) {
        Integer key = Integer.valueOf(i);
        HashMap hashMap = this.typefaceCache;
        Typeface typeface = (Typeface) hashMap.get(key);
        if (typeface == null) {
            Typeface basis = Typeface.DEFAULT;
            Set weights = (Set) FontWeightParser.cache.a();
            Intrinsics.checkNotNullParameter(weights, "weights");
            // Heavier weights the font lacks fall back to the listed weights above them.
            if (i > 500 && !weights.contains(Integer.valueOf(i))) {
                ArrayList arrayList = new ArrayList();
                for (Object obj : weights) {
                    if (((Integer) obj).intValue() > i) {
                        arrayList.add(obj);
                    }
                }
                // When e0.m_2.Y returns null for the candidates, for example [700] for a request
                // of 600 against {400, 700}, the requested weight is kept.
                Integer num = (Integer) e0.m_2.Y(arrayList);
                if (num != null) {
                    i = num.intValue();
                }
            }
            typeface = Typeface.create(basis, i, false);
            Intrinsics.checkNotNullExpressionValue(typeface, "create(...)");
            hashMap.put(key, typeface);
        }
        return typeface;
    }
}
