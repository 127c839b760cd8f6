/*
 * Callbacks the scroll listeners use to read the message list and to drive the go-to-bottom
 * button, the unread count, history loading and the sticky date header.
 */
package se.elvivel.android.ui.chatview.messageslist

import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.message.Message

interface MessagesListScrollInterface {
    fun getMessagesCount(): Int

    fun getMessageAt(position: Int): Message?

    fun getFirstVisiblePosition(): Int

    fun setGoToBottomVisible(visible: Boolean)

    fun setUnreadCount(count: Int)

    fun loadMoreHistory()

    fun showStickyHeader(show: Boolean, headerTime: SupertextTime?)
}
