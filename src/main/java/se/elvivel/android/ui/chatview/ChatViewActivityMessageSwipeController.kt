package se.elvivel.android.ui.chatview

import se.elvivel.android.util.SwipeControllerActions

/**
 * A callback class containing actions to be performed when swiping a message view
 * to preview it in the message reply container
 */
class ChatViewActivityMessageSwipeController(
    private val activity: ChatViewActivity
) : SwipeControllerActions {

    /**
     * Disables adapter swiping while a swipe is in progress; onSwipeEnded turns it back on.
     */
    override fun onSwipeStarted() {
        activity.messagesAdapter.isSwipeEnabled = false
    }

    override fun onSwipeEnded() {
        activity.messagesAdapter.isSwipeEnabled = true
    }

    /**
     * Throws if the row at this position has no message. The user is null when the row has no chat
     * or the chat has no users.
     */
    override fun onSwiped(position: Int) {
        val row = activity.messagesAdapter.getRow(position)
        val message = row.message!!
        val user = row
            .chat
            ?.users
            ?.getUserById(row.message!!.userId)

        activity.chatViewModel.messagePreview.replyTo = message
        activity.chatViewModel.replyPreview.value = ChatViewModel.ReplyData(
            message = message,
            user = user
        )
    }
}
