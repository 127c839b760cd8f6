/*
 * Handles gestures on a story image view in the same way as the player listener: long press,
 * horizontal drag flags and left or right taps. Taps also report where they fell inside the
 * displayed image, as percentages of its width and height, with Y counted from the bottom edge.
 */
package se.elvivel.android.story

import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class StoryTouchGestureListener(
    private val longPressAction: () -> Unit,
    private val longPressed: Ref.BooleanRef,
    private val imageView: ImageView,
    private val onLeftTap: (Float, Float) -> Unit,
    private val onRightTap: (Float, Float) -> Unit,
    private val scrolledRight: Ref.BooleanRef,
    private val scrolledLeft: Ref.BooleanRef
) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent) = true

    override fun onLongPress(e: MotionEvent) {
        longPressAction.invoke()
        longPressed.element = true
        super.onLongPress(e)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        e1?.let {
            val isHorizontal = abs(it.x - e2.x) > abs(it.y - e2.y)
            if (isHorizontal) {
                if (e2.x > it.x) scrolledRight.element = true else scrolledLeft.element = true
            }
        }

        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    /**
     * If width of imageview and the Bitmap do not match:
     * The bitmap is centered on the image view
     */
    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        val rect = RectF()
        val imageDrawable = imageView.drawable
        if (imageDrawable != null) {
            // Mapping the drawable bounds through the image matrix gives the rectangle the image
            // actually covers, in view coordinates.
            val matrix = imageView.imageMatrix
            val drawableRect = RectF(imageDrawable.bounds)
            matrix.mapRect(rect, drawableRect)
        }

        // Subtracts half the empty margin. For a view 1080 wide showing a 720-wide image, a tap at
        // 540 becomes 360, and 360 * 100 / 720 gives 50 percent.
        val x = if (rect.width() == imageView.width.toFloat())
            motionEvent.x else
            motionEvent.x - (imageView.width - rect.width()) / 2

        // Y gets no margin offset, so it is measured from the view's top.
        val y = motionEvent.y

        val percentX = x * 100
        val bitmapX = percentX / rect.width()

        val percentY = y * 100f
        // Inverted so the top edge gives 100 and the bottom edge gives 0: with height 1920 and y =
        // 480, the result is 100 - 25 = 75.
        val bitmapY = 100 - (percentY / rect.height())

        // The side is chosen from the raw touch X against half the view width, not from the image
        // percentage.
        if (motionEvent.x < imageView.width / 2) run {
            onLeftTap(bitmapX, bitmapY)
        } else run {
            onRightTap(bitmapX, bitmapY)
        }
        return super.onSingleTapUp(motionEvent)
    }
}
