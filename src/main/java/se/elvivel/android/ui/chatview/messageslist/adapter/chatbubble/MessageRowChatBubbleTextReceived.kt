/*
 * Binds a plain received text message into a chat bubble row built on the received stub holder,
 * with no extra stub layout. The bubble is sized and constrained, then its text, details and click
 * groups are bound. Sender info, the blocked user tag, padding, header, reply, reactions and the
 * comment entry follow on the outer container.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleTextReceived(
    onRowActionListener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(onRowActionListener, type, message, chat, context) {
    override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubReceived(it) }
    override val layoutRes get() = R.layout.row_message_chat_bubble_stub_received

    override fun bindContent(base: RowMessageViewHolderBase) {
        val holder = (base as RowMessageViewHolderStubReceived)

        holder.messageContainer.run {
            setMaxWidth(this)
            // The bubble's parent must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            updateLayoutConstraints(parent as ConstraintLayout, false)
            holder.messageTextData.run {
                showTextMessageInView(viewBindingReceived.textMessage)
                bindDetailsView(this@MessageRowChatBubbleTextReceived, viewBindingReceived.messageDetails)
                // Both the outer container and the bubble are registered as click groups against
                // the same details view.
                bindClickableGroup(holder.contentContainer, viewBindingReceived.messageDetails)
                bindClickableGroup(holder.messageContainer, viewBindingReceived.messageDetails)
            }
        }

        holder.contentContainer.run {
            // Sender info and the blocked user tag are bound before padding is applied to the
            // container.
            bindSenderInfo(holder)
            bindBlockedUserTag(holder.blockedUserTag)

            applyPadding(this)

            bindHeaderInfo(holder.attachmentStub)
            bindReply(holder.footerStub)
            showReaction(holder.topStub)
            bindLeaveComment(holder.bottomStub)
        }
    }
}
