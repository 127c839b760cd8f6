package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

class ScrollToMessageObserver(private val activity: ChatViewActivity) : (Message) -> Unit {
    override fun invoke(message: Message) {
        val pos = activity.messagesAdapter.indexOfMessage(message)
        // A message not found in the adapter's current list is ignored.
        if (pos != -1) {
            activity.viewBinding.listMessages.scrollToPosition(pos)
            // The highlight is posted to run 50 ms after the scrollToPosition call.
            activity.viewBinding.listMessages.postDelayed(MessageHighlightRunnable(activity, pos), 50L)
        }
    }
}
