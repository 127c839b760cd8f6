/*
 * Binds a received reply to a story as a chat bubble: the message text sits in the bubble, and the
 * story is shown through the extra stub's small details layout. The class is open, but its
 * factory, layout and bindContent are final. A subclass can add members but cannot change how the
 * row is built or bound.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

open class MessageRowChatBubbleStoryReplyReceived(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(listener, type, message, chat, context) {
    final override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubReceived(it) }
    final override val layoutRes get() = R.layout.row_message_chat_bubble_stub_received

    final override fun bindContent(base: RowMessageViewHolderBase) {
        val holder = (base as RowMessageViewHolderStubReceived)
        // The extra stub is read once and used both for the colour style and for the story details
        // below; the incoming style is applied before any content is bound.
        val extraStub = holder.extraStub.value
        extraStub.setColorStyle(isIncoming = true)

        holder.messageContainer.run {
            setMaxWidth(this)
            // The bubble's parent must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            updateLayoutConstraints(parent as ConstraintLayout, false)
            bindSenderInfo(holder)
            holder.messageTextData.run {
                showTextMessageInView(viewBindingReceived.textMessage)
                bindBlockedUserTag(holder.blockedUserTag)
                bindDetailsView(this@MessageRowChatBubbleStoryReplyReceived, viewBindingReceived.messageDetails)
            }
        }

        holder.contentContainer.run {
            applyPadding(this)
            bindHeaderInfo(holder.attachmentStub)
            bindReply(holder.footerStub)
            showReaction(holder.topStub)
            bindLeaveComment(holder.bottomStub)

            bindClickableGroup(this, holder.messageTextData.viewBindingReceived.messageDetails)
            bindClickableView(holder.messageContainer, holder.messageTextData.viewBindingReceived.messageDetails)

            bindClickableView(holder.messageTextData, null)

            // setIsBig(false) selects the small layout before layoutSmallDetails is filled, and
            // the play button in that layout is always hidden for this row.
            extraStub.setIsBig(false)
            extraStub.layoutSmallDetails.run {
                playButton.visibility = View.GONE
                bindStoryReply(
                    urlTitle,
                    urlDescription,
                    urlImage,
                )
            }
        }
    }
}
