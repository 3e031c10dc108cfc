// The Kotlin forms of ViewFactory's builders, with their default arguments; the static ViewFactory methods that take
// a mask of defaulted arguments do the work.
package app.ui

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.widget.LinearLayout
import android.widget.TextView

fun ViewFactory.createText(textSize: Float, weight: Int = 400, color: Int = theme.panelColor, text: CharSequence = ""): TextView =
    createLabel(textSize, weight, color, text)

fun ViewFactory.createRoundedBackground(color: Int, radius: Float = cornerRadius, strokeColor: Int? = null): GradientDrawable =
    ViewFactory.createRoundedBackground(this, color, radius, strokeColor, 0)

fun ViewFactory.createRipple(content: GradientDrawable?, rippleColor: Int = theme.panelTint): RippleDrawable =
    ViewFactory.createRipple(this, content, rippleColor, 2)

fun ViewFactory.createWeightedParams(width: Int, height: Int): LinearLayout.LayoutParams =
    ViewFactory.createWeightedParams(this, width, height)

fun ViewFactory.setMarginsInDirection(params: LinearLayout.LayoutParams, start: Int = 0, top: Int = 0, end: Int = 0, bottom: Int = 0) =
    ViewFactory.setMarginsInDirection(this, params, start, top, end, bottom, 0)

fun setSingleLineEllipsized(view: TextView) = ViewFactory.setSingleLineEllipsized(view)
