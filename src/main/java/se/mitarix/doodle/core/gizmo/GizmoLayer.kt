/*
 * Shows a fixed bitmap as an object layer whose content bounds match the bitmap's size at the
 * origin.
 */
package se.mitarix.doodle.core.gizmo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import se.mitarix.doodle.core.doodle.CommandHistory

class GizmoLayer(history: CommandHistory?, val bitmap: Bitmap) : ObjectLayer(history)
{
    val bitmapBounds: RectF

    override fun drawLocalContent(canvas: Canvas)
    {
        canvas.drawBitmap(bitmap, 0f, 0f, sharedPaint)
    }

    override val contentBounds: RectF
        get() = bitmapBounds

    companion object
    {
        private var sharedPaint: Paint? = null
    }

    init
    {
        if (sharedPaint == null)
        {
            // The first instance creates one filtering paint that all instances share, smoothing
            // the bitmap when it is scaled.
            sharedPaint = Paint().apply { isFilterBitmap = true }
        }
        bitmapBounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        applyTransform(0f, 0f, 0f, 1f)
    }
}
