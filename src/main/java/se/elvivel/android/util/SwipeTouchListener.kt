/*
 * Watches touches on a list item. When the finger lifts or the gesture is cancelled, it reports
 * the item's adapter position as swiped if the view moved at least 60 dp sideways.
 */
package se.elvivel.android.util

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.mitarix.utils.dpToPx
import kotlin.math.abs

class SwipeTouchListener(val controller: MessageSwipeController, val viewHolder: RecyclerView.ViewHolder): View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // This runs on every event and is true only for up or cancel.
        controller.suppressSwipe = event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP

        if(controller.suppressSwipe ){
            val swipedView = controller.mView

            if (abs(swipedView.translationX) >= 60.dpToPx(controller.context)) {

                val position = viewHolder.adapterPosition
                controller.actions.onSwiped(position)
            }
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false
    }

}
