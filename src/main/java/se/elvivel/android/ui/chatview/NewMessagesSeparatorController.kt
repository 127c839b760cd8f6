/*
 * Holds mutable state for the unread-messages separator: the view, whether it is shown, and the
 * last read-message status it was placed for.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleUnreadMessagesSeparator

/** @suppress **/
class NewMessagesSeparatorController {
    var separatorView: MessageRowChatBubbleUnreadMessagesSeparator? = null
    var isSeparatorShown = false
    var lastReadStatus: ChatViewModel.LastReadMessageStatus? = null
}
