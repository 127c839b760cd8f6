/*
 * Binds a sent reply to a story, matching the received story reply row but with the outgoing
 * colour style and the sent view bindings. The bubble gets width, constraints, text and details.
 * The outer container gets padding, header, reply, reactions and click handling, and the story
 * preview is filled into the small details layout. Unlike the received row, there is no sender
 * info, blocked user tag or comment entry, and the alert text and alpha are set at the end.
 * Factory, layout and bindContent are final.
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

open class MessageRowChatBubbleStoryReplySent(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(listener, type, message, chat, context) {
    final override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubSent(it) }
    final override val layoutRes get() = R.layout.row_message_chat_bubble_stub_sent

    final override fun bindContent(base: RowMessageViewHolderBase) {
        val holder = (base as RowMessageViewHolderStubSent)
        val extraStub = holder.extraStub.value
        extraStub.setColorStyle(isIncoming = false)

        holder.messageContainer.run {
            setMaxWidth(this)
            // As in the received row, this cast throws ClassCastException if the bubble's parent
            // is not a ConstraintLayout.
            updateLayoutConstraints(parent as ConstraintLayout, false)

            holder.messageTextData.run {
                showTextMessageInView(viewBindingSent.textMessage)
                bindDetailsView(this@MessageRowChatBubbleStoryReplySent, viewBindingSent.messageDetails)
            }
        }

        holder.contentContainer.run {
            applyPadding(this)
            bindHeaderInfo(holder.attachmentStub)
            bindReply(holder.footerStub)
            showReaction(holder.topStub)

            bindClickableGroup(this, holder.messageTextData.viewBindingSent.messageDetails)

            bindClickableView(holder.messageContainer, holder.messageTextData.viewBindingSent.messageDetails)

            // The story preview is made clickable with no details view, unlike the bubble, which
            // passes the text block's details view.
            bindClickableView(extraStub, null)

            extraStub.setIsBig(false)
            extraStub.layoutSmallDetails.run {
                playButton.visibility = View.GONE
                bindStoryReply(
                    urlTitle,
                    urlDescription,
                    urlImage,
                )
            }

            setVisibilityFromMessage(holder.alertTextView)

            setViewsAlpha(holder.messageContainer)
        }
    }
}
