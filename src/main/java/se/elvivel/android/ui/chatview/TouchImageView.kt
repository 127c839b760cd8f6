/*
 * Keeps one zoom matrix and a scale factor that every gesture updates. Each touch goes first to a
 * pinch detector, which scales the matrix about the fingers' focus and hands the clamped scale to
 * setZoom. One-finger moves then shift the same matrix while zoomed. setZoom switches between the
 * fitted FIT_CENTER display and MATRIX display, and tells the listener when the scale crosses 1.
 */
package se.elvivel.android.ui.chatview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that zooms with a pinch (1x to 4x) and pans while zoomed. Listeners hear when it
 * enters or leaves the zoomed state; a tap still reaches the click listener.
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    interface OnZoomingStateChangeListener {
        fun onZoomingStateChanged(isZooming: Boolean)
    }

    private var zoomingStateChangeListener: OnZoomingStateChangeListener? = null
    private val zoomMatrix = Matrix()
    /**
     * Zoom relative to the fitted image; 1 means unzoomed.
     */
    private var scale = 1f
    /**
     * Last pointer position, so each move pans by the distance since the previous event.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            // Only the remaining step is applied: at scale 3 with scaleFactor 2, newScale clamps
            // to 4 and factor is 4/3, not 2.
            val factor = newScale / scale
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            setZoom(newScale)
            return true
        }
    })

    fun setOnZoomingStateChangeListener(listener: OnZoomingStateChangeListener?) {
        zoomingStateChangeListener = listener
    }

    private fun setZoom(newScale: Float) {
        // Read before scale changes, so the listener fires only when zooming starts or stops, not
        // on every step.
        val wasZooming = scale > 1f
        scale = newScale
        if (scale <= 1f) {
            // Cleared so the next zoom starts again from the fitted image through preConcat.
            zoomMatrix.reset()
            scaleType = ScaleType.FIT_CENTER
        } else {
            if (scaleType != ScaleType.MATRIX) {
                // Continue from the fitted image, so the zoom does not jump.
                zoomMatrix.preConcat(imageMatrix)
                scaleType = ScaleType.MATRIX
            }
            imageMatrix = zoomMatrix
        }
        val isZooming = scale > 1f
        if (isZooming != wasZooming) {
            zoomingStateChangeListener?.onZoomingStateChanged(isZooming)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // Panning waits while a pinch runs, so two-finger moves don't also shift the image.
            MotionEvent.ACTION_MOVE -> if (scale > 1f && !scaleDetector.isInProgress) {
                zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
                imageMatrix = zoomMatrix
                lastX = event.x
                lastY = event.y
            }
        }
        // Taps on an unzoomed image go on to the click listener.
        return if (scale > 1f || scaleDetector.isInProgress) true else super.onTouchEvent(event)
    }
}
