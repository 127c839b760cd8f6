/*
 * Holds a movable text object with an optional outline, rounded background and leading icon, and
 * renders it. setText records a SetTextCommand in the history and executes it. That command sets
 * text, lineHeights, lineBottoms and the content rect, which drawLocalContent reads later. draw
 * renders the local content into an offscreen bitmap at the layer's scale, then draws that bitmap
 * through the layer's local matrix. Each layer builds its own paints, while a single filtering
 * bitmap paint is shared by all instances.
 */
package se.mitarix.doodle.core.text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.TextUtils

import androidx.annotation.ColorInt

import kotlinx.parcelize.Parcelize

import se.mitarix.doodle.core.doodle.CommandHistory
import se.mitarix.doodle.core.gizmo.ObjectLayer

class TextLayer(
    history: CommandHistory?,
    textTypeface: Typeface?,
    textSize: Float,
    @ColorInt textColor: Int,
    val type: WidgetType,
    val outlined: Boolean,
    val background: TextBackgroundData?,
    val icon: IconData?
) : ObjectLayer(history) {

    @JvmField
    var text: String? = null
    /**
     * Backs contentBounds, which returns this object itself, so SetTextCommand resizes it in
     * place.
     */
    private val contentRect = RectF()
    /**
     * Holds one height per line, with half the background padding added to the first entry. It is
     * sized to the line count, so it must be refreshed by SetTextCommand whenever the text changes
     * before drawing.
     */
    var lineHeights = FloatArray(0)
    /**
     * Holds the bottom of each line's stroke-widened bounds, measured from the baseline.
     */
    var lineBottoms = IntArray(0)
    val textPaint: Paint = createTextPaint(textTypeface, textSize, textColor)
    val strokePaint: Paint = createTextStrokePaint(textTypeface, textSize)
    private val backgroundPaint: Paint? = when (background) {
        null -> null
        else -> createTextBackgroundPaint(background)
    }

    override val contentBounds: RectF get() = contentRect

    /**
     * Bitmap.createBitmap throws unless both scaled sizes are at least 1, so content without a
     * size, such as empty text, draws nothing.
     */
    override fun draw(canvas: Canvas) {
        // Draw the content into a bitmap at the layer's scale, then draw that bitmap
        // scaled down by the same factor
        val bitmapWidth = (contentBounds.width() * scale).toInt()
        val bitmapHeight = (contentBounds.height() * scale).toInt()
        if (bitmapWidth < 1 || bitmapHeight < 1) return
        val tmpBitmap = Bitmap.createBitmap(
            bitmapWidth,
            bitmapHeight,
            Bitmap.Config.ARGB_8888)
        with(Canvas(tmpBitmap)) {
            val scaleMatrix = Matrix()
            scaleMatrix.setScale(scale, scale)
            concat(scaleMatrix)
            drawLocalContent(this)
        }
        with(canvas) {
            save()
            // Copying keeps localMatrix unchanged. Pre-scaling by 1/scale maps bitmap pixels back
            // to content units: at scale 2, content of 100x50 makes a 200x100 bitmap that is drawn
            // at 100x50 before the local transform.
            val scaleMatrix = Matrix(localMatrix)
            scaleMatrix.preScale(1f / scale, 1f / scale)
            concat(scaleMatrix)
            drawBitmap(tmpBitmap, 0f, 0f, bitmapPaint)
            restore()
        }
        // A new bitmap is allocated on every draw and freed here.
        tmpBitmap.recycle()
    }

    override fun drawLocalContent(canvas: Canvas) {
        val contentRect = contentBounds

        if (background != null) {
            canvas.drawRoundRect(
                RectF(0f, 0f, contentRect.width(), contentRect.height()),
                background.roundedCorners, background.roundedCorners, backgroundPaint!!)
        }

        if (icon != null) {
            // The icon is centered vertically and sits paddingPx from the left edge.
            val iconTop = (contentRect.height() - icon.icon.intrinsicHeight) / 2
            val iconBottom = iconTop + icon.icon.intrinsicHeight
            val iconLeft = icon.paddingPx
            val iconRight = icon.icon.intrinsicWidth + iconLeft
            icon.icon.setBounds(iconLeft, iconTop.toInt(), iconRight, iconBottom.toInt())
            icon.icon.draw(canvas)
        }

        // Split the same way as in SetTextCommand so that line indexes match the metric arrays.
        val lines = text!!.split(Regex("\n")).dropLastWhile { it.isEmpty() }.toTypedArray()
        var yOfs = 0f
        lines.forEachIndexed { index, line ->
            // Each line is rendered to its own temporary bitmap, which is then drawn onto the canvas
            val bitmap = Bitmap.createBitmap(
                contentRect.width().toInt(),
                contentRect.height().toInt(),
                Bitmap.Config.ARGB_8888)
            with(Canvas(bitmap)) {
                // The outline is drawn first so the fill lands on top of it.
                if (outlined) {
                    drawText(
                        line,
                        contentRect.width() / 2 + (icon?.icon?.intrinsicWidth ?: 0) / 2,
                        lineHeights[index] - lineBottoms[index] + yOfs,
                        strokePaint
                    )
                }
                drawText(
                    line,
                    contentRect.width() / 2 + (icon?.icon?.intrinsicWidth ?: 0) / 2,
                    lineHeights[index] - lineBottoms[index] + yOfs,
                    textPaint
                )
            }
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
            bitmap.recycle()
            // Advances by the same 1.3 factor that SetTextCommand uses when summing totalHeight.
            yOfs += lineHeights[index] * 1.3f
        }
    }

    fun setText(text: String?) {
        // TextUtils.equals treats two nulls as equal, so setting the same text again pushes no
        // command.
        if (!TextUtils.equals(text, this.text)) {
            // A null current text marks the first assignment, which makes the command mergeable.
            val isInitialValue = this.text == null
            val command = SetTextCommand(this, text!!, isInitialValue)
            // The command enters the history before it runs.
            history!!.push(command)
            command.execute()
        }
    }

    data class TextBackgroundData(
        @ColorInt val color: Int,
        val paddingPx: Float,
        val roundedCorners: Float
    )

    data class IconData(val icon: Drawable, val paddingPx: Int)

    companion object {
        /**
         * Shared by every TextLayer and created by the first instance's init. It filters bitmaps
         * so that scaled drawing is smoothed.
         */
        var bitmapPaint: Paint? = null
    }

    init {
        if (bitmapPaint == null) {
            bitmapPaint = Paint().apply {
                isFilterBitmap = true
            }
        }
    }

    private fun createTextPaint(
        typeface: Typeface?,
        textSize: Float,
        color: Int
    ) = Paint().apply {
        isAntiAlias = true
        setColor(color)
        setTextSize(textSize)
        setTypeface(typeface)
        setTextAlign(Paint.Align.CENTER)
    }

    private fun createTextStrokePaint(
        typeface: Typeface?,
        textSize: Float
    ) = Paint().apply {
        style = Paint.Style.STROKE
        // SetTextCommand widens each line's bounds by this width on every side.
        strokeWidth = 5f
        strokeJoin = Paint.Join.BEVEL
        isAntiAlias = true
        color = Color.BLACK
        setTextSize(textSize)
        setTypeface(typeface)
        setTextAlign(Paint.Align.CENTER)
    }

    private fun createTextBackgroundPaint(
        backgroundData: TextBackgroundData
    ) = Paint().apply {
        isAntiAlias = true
        color = backgroundData.color
    }

    /**
     * Parcelable kind of the layer: either a plain widget or a link carrying a string.
     */
    sealed class WidgetType : Parcelable {
        @Parcelize
        object Widget : WidgetType()

        @Parcelize
        data class Link(val link: String) : WidgetType()
    }
}
