package se.elvivel.android.ui.chatview

import androidx.recyclerview.widget.RecyclerView

/**
 * Marks the chat read only when scrolling stops with nothing left below; canScrollVertically(1) is
 * false at the bottom.
 */
class ChatViewScrollListener(
	val activity: ChatViewActivity
): RecyclerView.OnScrollListener() {
	override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
		// Once the list has come to rest at the bottom, the chat counts as read
		if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
			activity.chatViewModel.markDlrChatAsRead()
		}
	}
}
