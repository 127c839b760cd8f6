/*
 * Applies a new string to a TextLayer as an undoable command and re-measures the layer from it.
 * execute stores the text and measures every line with the layer's stroke paint. It fills the
 * lineHeights and lineBottoms arrays that TextLayer.drawLocalContent reads, resizes the content
 * bounds, and shifts the position so the layer's center stays where it was. undo calls
 * replayEarlierCommands and then redraws.
 */
package se.mitarix.doodle.core.text

import android.graphics.Rect
import android.graphics.RectF

import kotlin.math.max

import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.LayerCommand

class SetTextCommand(
    val mTextLayer: TextLayer,
    val mText: String,
    val initial: Boolean
) : LayerCommand() {

    /**
     * Only the command built while the layer had no text yet (see TextLayer.setText) reports
     * itself mergeable.
     */
    override fun canMerge() = initial

    override fun getLayer(): Layer = mTextLayer

    override fun execute() {
        // Apply new text
        mTextLayer.text = mText

        // Update line metrics and content bounds
        val backgroundData = mTextLayer.background
        val prevContentRect = RectF(mTextLayer.contentBounds)
        // Trailing empty lines are dropped but inner ones stay, so "a\n\nb\n" gives three lines
        // and empty text gives none, leaving width and height at 0 before padding and icon.
        val lines = mTextLayer.text!!.split(Regex("\n")).dropLastWhile { it.isEmpty() }.toTypedArray()
        var totalHeight = 0f
        var maxWidth = 0
        mTextLayer.lineHeights = FloatArray(lines.size)
        mTextLayer.lineBottoms = IntArray(lines.size)

        lines.forEachIndexed { index, line ->
            val textBounds = Rect()

            with(mTextLayer.strokePaint) {
                getTextBounds(line, 0, line.length, textBounds)
                // Each side grows by the stroke width, which is 5px from createTextStrokePaint, so
                // the outline fits inside the measured bounds.
                textBounds.left -= strokeWidth.toInt()
                textBounds.top -= strokeWidth.toInt()
                textBounds.right += strokeWidth.toInt()
                textBounds.bottom += strokeWidth.toInt()
                // Stored before the offset, so this is the widened bottom measured from the
                // baseline; drawLocalContent subtracts it to place the baseline.
                mTextLayer.lineBottoms[index] = textBounds.bottom
                // After shifting the rect to the origin, right is the line's width and bottom its
                // height.
                textBounds.offset(-textBounds.left, -textBounds.top)
            }

            maxWidth = max(maxWidth, textBounds.right)
            totalHeight += when (index == lines.size - 1) {
                true -> textBounds.bottom.toFloat()
                else -> textBounds.bottom.toFloat() * 1.3f
            }
            mTextLayer.lineHeights[index] = when {
                // The first line also gets half the background padding, which pushes the text down
                // from the background's top edge.
                index == 0 -> textBounds.height().toFloat() +
                        when (backgroundData) {
                            null -> 0
                            else -> (backgroundData.paddingPx / 2).toInt()
                        }
                else -> textBounds.height().toFloat()
            }
        }
        val contentRect = mTextLayer.contentBounds
        val extraPadding = when (backgroundData) {
            null -> 0
            else -> backgroundData.paddingPx.toInt()
        }
        val iconWidth = mTextLayer.icon?.icon?.intrinsicWidth ?: 0
        // Only right and bottom are set, so the width and height assume left and top are 0.
        contentRect.right = (maxWidth + extraPadding) + iconWidth.toFloat()
        contentRect.bottom = totalHeight + extraPadding

        // Keep layer bounds centered by updating the transform matrix
        val offsetX = (prevContentRect.width() - contentRect.width()) * 0.5f
        // Shifting by half the size change keeps the center fixed: growing from 100 to 140 wide
        // moves posX by -20.
        val offsetY = (prevContentRect.height() - contentRect.height()) * 0.5f
        mTextLayer.applyTransform(
            x = mTextLayer.posX + offsetX,
            y = mTextLayer.posY + offsetY,
            rotationDegrees = mTextLayer.rotation,
            scale = mTextLayer.scale)

        mTextLayer.invalidateView()
    }

    override fun undo() {
        replayEarlierCommands()
        mTextLayer.invalidateView()
    }
}
