/*
 * Maps a touch point to the list row beneath it, giving the RecyclerView selection library that
 * row's position and key.
 */
package se.elvivel.android.ui.inbox

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase

class ChatDetailsLookup(val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {
    override fun getItemDetails(e: MotionEvent): ItemDetails<Long>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y)
        if (view != null) {
            // Every row must use a RowMessageViewHolderBase holder, because any other holder type
            // makes this cast throw.
            val holder = recyclerView.getChildViewHolder(view) as RowMessageViewHolderBase
            // The row's stable id is the selection key.
            return object : ItemDetails<Long>() {
                /**
                 * This is read when called, not at lookup time.
                 */
                override fun getPosition(): Int = holder.adapterPosition
                override fun getSelectionKey(): Long? = holder.itemId
            }
        }
        // A touch over no row returns null.
        return null
    }
}
