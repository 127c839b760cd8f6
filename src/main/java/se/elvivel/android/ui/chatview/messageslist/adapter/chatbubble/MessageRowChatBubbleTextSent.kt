/*
 * Binds a plain sent text message into a chat bubble row with no sender info and no comment entry.
 * The bubble gets width, constraints, text and details. The outer container then gets padding,
 * header, alert text, alpha, click handling, reply and reactions, in that order.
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

class MessageRowChatBubbleTextSent(
    onRowActionListener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(onRowActionListener, type, message, chat, context) {
    override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubSent(it) }
    override val layoutRes get() = R.layout.row_message_chat_bubble_stub_sent

    override fun bindContent(base: RowMessageViewHolderBase) {
        val holder = (base as RowMessageViewHolderStubSent)

        holder.messageContainer.run {
            setMaxWidth(this)
            // The cast requires the bubble's parent to be a ConstraintLayout and throws
            // ClassCastException otherwise.
            updateLayoutConstraints(parent as ConstraintLayout, false)
            holder.messageTextData.run {
                showTextMessageInView(viewBindingSent.textMessage)
                bindDetailsView(this@MessageRowChatBubbleTextSent, viewBindingSent.messageDetails)
            }
        }

        holder.contentContainer.run contentGroup@ {
            applyPadding(this)

            bindHeaderInfo(holder.attachmentStub)
            // The alert text view's visibility is derived from the message here, and the
            // send-state check below then picks which views are faded.
            setVisibilityFromMessage(holder.alertTextView)
            // A failed row fades the text data along with the container. Otherwise only the
            // container is faded.
            if (message.isNotSent) {
                setViewsAlpha(holder.messageContainer, holder.messageTextData)
            } else {
                setViewsAlpha(holder.messageContainer)
            }
            // this@contentGroup is the outer content container, so the whole container becomes one
            // click group tied to the text block's details view.
            bindClickableGroup(this@contentGroup, holder.messageTextData.viewBindingSent.messageDetails)

            bindReply(holder.footerStub)
            showReaction(holder.topStub)
        }
    }
}
