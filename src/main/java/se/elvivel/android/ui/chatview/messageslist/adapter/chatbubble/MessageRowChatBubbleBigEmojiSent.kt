/*
 * Fills a sent large-emoji message row, using the sent stub layout with its stub inflated from
 * stub_emoji. bindContent casts the generic holder back to the sent stub holder and sizes the
 * message frame. It then takes the emoji attachment view from footerView and writes the text and
 * details through that view's sent binding. Shared helpers from MessageRowChatBubble finish the
 * row: click group, alpha, padding, header, alert, reply and reactions.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentEmojiSentBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentEmojiView

class MessageRowChatBubbleBigEmojiSent(
        listener: OnRowActionListener,
        rowType: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(listener, rowType, message, chat, context) {

    /**
     * The getter builds a new factory on every read, and each holder it makes carries stub_emoji
     * as its stub layout.
     */
    override val viewHolderFactory: ViewHolderFactory
        get() = ViewHolderFactory { view -> RowMessageViewHolderStubSent(view, R.layout.stub_emoji) }

    override val layoutRes = R.layout.row_message_with_stub_sent

    override fun bindContent(viewHolderBase: RowMessageViewHolderBase) {
        // The cast holds only while the adapter builds holders through this row's
        // viewHolderFactory; a holder of any other type throws ClassCastException here.
        val viewHolder = (viewHolderBase as RowMessageViewHolderStubSent)

        val messageFrame: ConstraintLayout = viewHolder.messageContainer
        setMaxWidth(messageFrame)

        // Clears the frame background only when the message has no parent message; when there is a
        // parent, the layout's background stays.
        if (!message.hasParentMessage()) {
            messageFrame.background = null
        }

        // The value behind footerView must be an AttachmentEmojiView, or this cast throws.
        val attachmentView = viewHolder.footerView.value as AttachmentEmojiView

        val messageTextView = (attachmentView.viewBindingSent as ViewAttachmentEmojiSentBinding).textMessage
        showTextMessageInView(messageTextView)

        val detailsView = (attachmentView.viewBindingSent as ViewAttachmentEmojiSentBinding).messageDetails
        MessageRowChatBubble.bindDetailsView(this, detailsView)

        // The clickable group takes the same messageDetails view that bindDetailsView filled two
        // steps above.
        bindClickableGroup(viewHolder.contentContainer, (attachmentView.viewBindingSent as ViewAttachmentEmojiSentBinding).messageDetails)
        setViewsAlpha(messageFrame)
        applyPadding(viewHolder.contentContainer)
        bindHeaderInfo(viewHolder.attachmentStub)
        setVisibilityFromMessage(viewHolder.alertTextView)
        bindReply(viewHolder.footerStub)
        showReaction(viewHolder.topStub)
    }
}
