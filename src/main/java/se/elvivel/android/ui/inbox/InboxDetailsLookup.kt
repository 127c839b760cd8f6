/*
 * Maps a touch point to selection details for the selection library. Only rows held by a
 * ChatViewHolder give details, so touches on empty space or other row types return null and cannot
 * start a selection.
 */
package se.elvivel.android.ui.inbox

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

class InboxDetailsLookup(val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {
    override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? {
        val view = recyclerView.findChildViewUnder(event.x, event.y)

        if (view != null) {
            val holder = recyclerView.findContainingViewHolder(view)
            if (holder is InboxChatListAdapter.ChatViewHolder) {
                return ChatItemDetails(holder)
            }
        }
        return null
    }
}
