/*
 * Turns touch gestures on a video player view into story actions: a long press runs the action and
 * raises the shared long-press flag, a mostly horizontal drag raises a direction flag, and a
 * single tap calls the left or right callback by screen half. The flags are BooleanRef objects
 * owned by the code that builds this listener and reads them.
 */
package se.elvivel.android.story

import android.view.GestureDetector
import android.view.MotionEvent
import com.google.android.exoplayer2.ui.PlayerView
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class PlayerTouchGestureListener(
    private val longPressAction: () -> Unit,
    private val longPressed: Ref.BooleanRef,
    private val playerView: PlayerView,
    private val onLeftTap: () -> Unit,
    private val onRightTap: () -> Unit,
    private val scrolledRight: Ref.BooleanRef,
    private val scrolledLeft: Ref.BooleanRef
) :
    GestureDetector.SimpleOnGestureListener() {

    /**
     * Returns true for every down event, so the detector treats each gesture as consumed from its
     * start.
     */
    override fun onDown(e: MotionEvent) = true

    override fun onLongPress(e: MotionEvent) {
        longPressAction.invoke()
        // The flag is only ever set here and never cleared, so whoever reads it must reset it.
        longPressed.element = true
        super.onLongPress(e)
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        e1?.let {
            // Compares total movement since the down event, not the last step: from (100,100) to
            // (160,130) gives 60 > 30, so it is horizontal; equal distances count as vertical and
            // set nothing.
            val isHorizontal = abs(it.x - e2.x) > abs(it.y - e2.y)
            if (isHorizontal) {
                // Both flags can end up true if a drag reverses direction within one gesture.
                if (e2.x > it.x) scrolledRight.element = true else scrolledLeft.element = true
            }
        }

        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        // Uses integer half-width: with width 1081 the split is at 540, and a tap at x = 540 goes
        // right.
        if (motionEvent.x < playerView.width / 2) run {
            onLeftTap.invoke()
        } else run {
            onRightTap.invoke()
        }
        return super.onSingleTapUp(motionEvent)
    }
}
