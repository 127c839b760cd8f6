// Stand-in for the circle progress view library the app's progress views extend (no coordinates known here):
// a ring that fills clockwise with the progress, 0 to 100, in progressColor.
package com.natasa.progressviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

open class CircleProgressBar(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()
    private var progress = 0f

    var progressColor: Int = Color.DKGRAY
        set(value) {
            field = value
            invalidate()
        }

    open fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = minOf(width, height) / 10f
        paint.strokeWidth = stroke
        paint.color = progressColor
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, paint)
    }
}
