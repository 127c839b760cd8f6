/*
 * Draws an EditText's text with a black outline behind it. onDraw first paints the text as a
 * 5-pixel black stroke onto the real canvas. It then draws the text again with its normal paint
 * and colour into an offscreen bitmap, and lays that bitmap over the outline.
 */
package se.mitarix.doodle.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.EditText

class OutlineEditText : EditText {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onDraw(canvas: Canvas) {
        // Copied before the stroke settings are applied, so the fill paint can be restored for the
        // second pass.
        val textPaint = Paint(paint)
        val textColor = currentTextColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 5f
        setTextColor(Color.BLACK)
        super.onDraw(canvas)

        // Draw the filled text into an offscreen bitmap
        val alphaMask =
            Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val canvasMask = Canvas(alphaMask)
        paint.set(textPaint)
        setTextColor(textColor)
        super.onDraw(canvasMask)

        // Now put the filled text on top of the outline
        canvas.drawBitmap(alphaMask, 0f, 0f, null)
        alphaMask.recycle()
    }
}
