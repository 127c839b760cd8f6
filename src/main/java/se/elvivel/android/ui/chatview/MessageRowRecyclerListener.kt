/*
 * Casts each recycled holder to RowMessageViewHolderBase and does nothing else, so any other
 * holder type throws ClassCastException.
 */
package se.elvivel.android.ui.chatview

import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase

class MessageRowRecyclerListener: RecyclerView.RecyclerListener {
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		holder as RowMessageViewHolderBase
	}
}
