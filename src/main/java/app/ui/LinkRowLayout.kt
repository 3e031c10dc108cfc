/*
 * Lays out a row of child items side by side and widens each one by an equal share of any leftover
 * width. onMeasure works in 1/64-pixel units and builds each item's natural width from padding,
 * icon size and per-character text widths. It then assigns positions, mirrored from the right edge
 * when configured, and gives each item icon and label offsets relative to its own left edge. It
 * stores each item's left pixel edge in itemOffsets, which onLayout only reads, so layout relies
 * on a preceding measure pass.
 */
package app.ui

import android.content.Context
import android.view.ViewGroup

/**
 * Zeile aus Link-Einträgen, die die verfügbare Breite gleichmäßig unter sich aufteilt.
 * Maße werden intern in 1/64 Pixel gerechnet.
 */
class LinkRowLayout(
    context: Context,
    private val config: ViewFactory,
) : ViewGroup(context) {
    private val horizontalPadding = 10f * config.density
    private val itemGap = 4f * config.density
    private val textPadding = 8f * config.density
    private val iconSize = 18f * config.density
    private val itemOffsets = mutableListOf<Int>()

    /**
     * Every child must be an IconLabelLayout, because any other child type makes the cast fail.
     */
    private fun getLinkItems(): List<IconLabelLayout> =
        List(childCount) { getChildAt(it) as IconLabelLayout }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val items = getLinkItems()
        // With density 2, horizontalPadding is 20 px, which is 1280 units.
        val horizontalPaddingFixed = Math.round(horizontalPadding * 64f)
        val gap = Math.round(itemGap * 64f)
        val iconSizeFixed = Math.round(iconSize * 64f)
        val textPaddingFixed = Math.round(textPadding * 64f)
        val itemWidths = items.map { item ->
            val baseWidth = 2 * horizontalPaddingFixed + iconSizeFixed + textPaddingFixed
            val text = item.label.text.toString()
            val charWidths = FloatArray(text.length)
            item.label.paint.getTextWidths(text, charWidths)
            // Zeichenbreiten einzeln auf ganze Pixel runden
            var textWidth = 0.0
            for (charWidth in charWidths) textWidth += Math.round(charWidth).toDouble()
            Math.round(textWidth.toFloat() * 64f) + baseWidth
        }
        // Gaps sit only between items, so a single item has no gap and an empty row has zero
        // width.
        val contentWidth = maxOf(items.size - 1, 0) * gap + itemWidths.sum()
        val totalWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            contentWidth
        } else {
            // A limit narrower than the content never shrinks items, so the leftover width is
            // never negative.
            maxOf(contentWidth, MeasureSpec.getSize(widthMeasureSpec) * 64)
        }
        // Restbreite wird gleichmäßig auf alle Einträge verteilt
        val step = if (items.isEmpty()) 0 else Math.round((totalWidth - contentWidth).toDouble() / items.size).toInt()
        val height = MeasureSpec.getSize(heightMeasureSpec)
        itemOffsets.clear()
        var offset = 0
        items.forEachIndexed { index, link ->
            if (index > 0) offset += gap
            val itemWidth = itemWidths[index] + step
            // Half of the step goes before the icon, which centres the content inside the widened
            // item.
            val iconLeft = step / 2 + (offset + horizontalPaddingFixed)
            val labelLeft = iconLeft + iconSizeFixed + textPaddingFixed
            // The label is measured here because the mirrored branch needs its measuredWidth.
            link.label.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST),
            )
            val left: Int
            val right: Int
            if (config.mirrored) {
                // Positions are reflected about the row width, so the first item ends at the right
                // edge.
                val mirroredOffset = totalWidth - offset
                left = (mirroredOffset - itemWidth).roundToPixels()
                right = mirroredOffset.roundToPixels()
                link.iconLeft = (totalWidth - iconLeft - iconSizeFixed).roundToPixels() - left
                link.labelLeft = (totalWidth - labelLeft).roundToPixels() - link.label.measuredWidth - left
            } else {
                left = offset.roundToPixels()
                right = (offset + itemWidth).roundToPixels()
                link.iconLeft = iconLeft.roundToPixels() - left
                link.labelLeft = labelLeft.roundToPixels() - left
            }
            itemOffsets.add(left)
            link.measure(
                MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
            )
            offset += itemWidth
        }
        // Rounds up so that partial pixels still fit: 6401 units become 101 px.
        setMeasuredDimension((totalWidth + 63) shr 6, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val items = getLinkItems()
        items.forEachIndexed { index, link ->
            val offset = itemOffsets.getOrNull(index) ?: 0
            link.layout(offset, 0, offset + link.measuredWidth, link.measuredHeight)
        }
    }

    /**
     * Rounds half up to the nearest pixel, so 96 units (1.5 px) become 2.
     */
    private fun Int.roundToPixels(): Int = (this + 32) shr 6
}
