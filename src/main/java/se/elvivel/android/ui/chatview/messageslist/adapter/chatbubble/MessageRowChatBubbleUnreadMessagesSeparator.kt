/*
 * Supplies a list row whose appearance comes entirely from the unread_messages_separator layout.
 * Nothing it shows depends on the message or chat it is given. The base class inflates layoutRes
 * through viewHolderFactory, and bindContent has nothing to fill.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleUnreadMessagesSeparator(
        onRowActionListener: OnRowActionListener,
        type: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context
) : MessageRowChatBubble<MessageRowChatBubbleUnreadMessagesSeparator.RowViewHolderUnreadMessagesSeparator>(
        onRowActionListener, type, message, chat, context) {

    override fun bindContent(viewHolder: RowMessageViewHolderBase) {
        // The cast is the only work done here. It fails fast if this row is ever paired with
        // another holder type.
        viewHolder as RowViewHolderUnreadMessagesSeparator
    }

    override val viewHolderFactory get() = ViewHolderFactory {
        RowViewHolderUnreadMessagesSeparator(
                it
        )
    }

    override val layoutRes get() = R.layout.chatview_listrow_unread_messages_separator

    /**
     * This holder has no view fields, because the separator layout needs no binding.
     */
    class RowViewHolderUnreadMessagesSeparator(view: View) : RowMessageViewHolderBase(view)
}
