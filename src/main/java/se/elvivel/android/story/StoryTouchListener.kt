/*
 * Turns touch events on a story view into gesture callbacks. When a finger lifts or the touch is
 * cancelled, it fires at most one pending gesture. The pending gestures are held in shared boolean
 * refs that other code sets and this class clears. Every event is also passed on to the gesture
 * detector.
 */
package se.elvivel.android.story

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_UP
import android.view.View
import kotlin.jvm.internal.Ref

class StoryTouchListener(
    val isLongPress: Ref.BooleanRef,
    val onEndLongPress: () -> Unit,
    val isSwipeRight: Ref.BooleanRef,
    val onSwipeRight: () -> Unit,
    val isSwipeLeft: Ref.BooleanRef,
    val onSwipeLeft: () -> Unit,
    val gestureDetector: GestureDetector,
    val variant: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == ACTION_UP || motionEvent.action == ACTION_CANCEL) {
            // The gestures are checked in a fixed order of priority: long press, then right swipe,
            // then left swipe. If none is pending, the touch counts as a plain click.
            if (isLongPress.element) {
                onEndLongPress.invoke()
                isLongPress.element = false
            } else if (isSwipeRight.element) {
                onSwipeRight.invoke()
                isSwipeRight.element = false
            } else if (isSwipeLeft.element) {
                onSwipeLeft.invoke()
                isSwipeLeft.element = false

            } else view.performClick()
            // Both swipe flags are cleared even after a long press is handled, so a swipe flagged
            // during that press cannot fire on a later release.
            isSwipeRight.element = false
            isSwipeLeft.element = false
        }
        // This runs for every action, including up and cancel, after the flags are handled. Its
        // result decides whether the event is consumed.
        return gestureDetector.onTouchEvent(motionEvent)
    }
}
