/*
 * Paints a background that is a solid colour, a bitmap placed by a matrix over white, or plain
 * white. A colour wins over a bitmap when both are set. When interactive, touches pan, pinch-zoom
 * and rotate the bitmap's matrix. A first finger snapshots the matrix and starts a drag. A second
 * finger more than 10 px away switches to zoom around the fingers' midpoint. Each move rebuilds
 * the matrix from the snapshot. Lifting any finger ends the gesture.
 */
package se.mitarix.doodle.core.background

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.view.MotionEvent
import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.doodle.CommandHistory
import kotlin.math.atan2
import kotlin.math.sqrt

class BackgroundImageLayer(
    history: CommandHistory?
) : Layer(history) {

    enum class MotionMode {
        NONE,
        DRAG,
        ZOOM
    }

    data class ImagePlacement(
        val scaledWidth: Float,
        val scaledHeight: Float,
        val xOffset: Float,
        val yOffset: Float
    )

    /**
     * The commands keep only one of bitmap and backgroundColor non-null at a time.
     */
    var bitmap: Bitmap? = null
    var backgroundColor: Int? = null

    /**
     * Public so SetBackgroundImageCommand can add its centring translation.
     */
    val matrix = Matrix()
    /**
     * Snapshot taken at the start of a gesture; moves restart from it so offsets and scales do not
     * compound per event.
     */
    private val savedMatrix = Matrix()

    private var mode = MotionMode.NONE

    private val startPoint = PointF()
    private val midPoint = PointF()

    private var startDistance = 1f

    /**
     * Non-null only between a pointer-down and the next down or up; move checks it, together with
     * a two-pointer count, before rotating.
     */
    private var startPointers: FloatArray? = null

    /**
     * Angle in degrees between the first two pointers, recorded at pointer-down.
     */
    private var rotation = 0f

    override fun clear() {
        bitmap = null
    }

    override fun drawContent(canvas: Canvas) {
        if (backgroundColor != null) {
            canvas.drawColor(backgroundColor!!)
        } else if (bitmap != null) {
            canvas.drawARGB(0xff, 0xff, 0xff, 0xff)
            canvas.drawBitmap(bitmap!!, matrix, null)
        } else {
            canvas.drawARGB(0xff, 0xff, 0xff, 0xff)
        }
    }

    override fun onTouch(event: MotionEvent): Boolean {
        // When not interactive the event is consumed without changing any gesture state.
        if (!interactive) {
            return true
        }

        // Masking strips the pointer-index bits, so pointer-down and pointer-up match for any
        // finger.
        when (event.action and MotionEvent.ACTION_MASK) {

            MotionEvent.ACTION_DOWN -> {
                savedMatrix.set(matrix)
                startPoint.set(event.x, event.y)
                mode = MotionMode.DRAG
                startPointers = null
            }

            // Lifting any finger, not only the last, ends both drag and zoom.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                mode = MotionMode.NONE
                startPointers = null
            }

            MotionEvent.ACTION_MOVE -> {
                if (mode == MotionMode.DRAG) {
                    // Example: down at (100,100) and move to (130,90) gives a translation of
                    // (30,-10) from the snapshot.
                    matrix.set(savedMatrix)
                    matrix.postTranslate(
                        event.x - startPoint.x,
                        event.y - startPoint.y
                    )
                } else if (mode == MotionMode.ZOOM) {
                    val newDistance = pointerDistance(event)
                    // Distances of 10 px or less skip the rescale. Example: start distance 200 and
                    // current 300 scale by 1.5 about the midpoint.
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix)
                        val scale = newDistance / startDistance
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y)
                    }

                    if (startPointers != null && event.pointerCount == 2) {
                        val newRotation = Math.toDegrees(
                            atan2(
                                (event.getY(0) - event.getY(1)).toDouble(),
                                (event.getX(0) - event.getX(1)).toDouble()
                            )
                        ).toFloat()
                        // The delta is measured from the angle recorded at pointer-down and
                        // applied after the reset from the snapshot.
                        val rotationDelta = newRotation - rotation

                        // Rotation
                        matrix.postRotate(rotationDelta, midPoint.x, midPoint.y)
                    }
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // If the fingers are 10 px or closer, the mode is left unchanged, but the pointers
                // and angle are still recorded.
                startDistance = pointerDistance(event)
                if (startDistance > 10f) {
                    savedMatrix.set(matrix)
                    // The midpoint of the first two pointers is the pivot for both scaling and
                    // rotation.
                    midPoint.set(
                        (event.getX(0) + event.getX(1)) / 2,
                        (event.getY(0) + event.getY(1)) / 2
                    )
                    mode = MotionMode.ZOOM
                }

                startPointers = floatArrayOf(
                    event.getX(0), event.getX(1),
                    event.getY(0), event.getY(1)
                )

                rotation = Math.toDegrees(
                    atan2(
                        (event.getY(0) - event.getY(1)).toDouble(),
                        (event.getX(0) - event.getX(1)).toDouble()
                    )
                ).toFloat()
            }
        }

        // Uses a safe call, so a layer without a view does not throw here, unlike invalidateView.
        view?.invalidate()

        return false
    }

    companion object {
        /**
         * Euclidean distance between pointers 0 and 1, which requires at least two pointers.
         * Example: (0,0) and (3,4) give 5.
         */
        fun pointerDistance(event: MotionEvent): Float {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            return sqrt((x * x + y * y).toDouble()).toFloat()
        }
    }
}
