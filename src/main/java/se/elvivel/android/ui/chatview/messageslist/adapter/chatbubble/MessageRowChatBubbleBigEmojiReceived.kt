/*
 * Binds a received message into a chat list row as text inside an AttachmentEmojiView from the
 * emoji stub, using the received stub layout. The bubble keeps its background only when it quotes
 * a parent message. The delivery details sit in the emoji view, and both the content container and
 * the outer layout respond to taps for them. Sender, blocked-user tag, header, reply, reaction and
 * comment parts are added around the emoji view.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentEmojiView

class MessageRowChatBubbleBigEmojiReceived(listener: OnRowActionListener, messageType: MessageRowType, message: Message, chat: Chat, context: Context) :
        MessageRowChatBubble<RowMessageViewHolderStubReceived>(listener,
                messageType,
                message,
                chat,
                context) {


    override val layoutRes: Int
        get() = R.layout.chatview_listrow_received_stub


    override fun bindContent(base: RowMessageViewHolderBase) {
        val viewHolder = base as RowMessageViewHolderStubReceived

        //Container
        val layout = viewHolder.messageContainer
        // There is no override here, so the inherited setMaxWidth sets the width cap.
        setMaxWidth(layout)

        // Remove background when not showing reply details
        if (!this.message.hasParentMessage()) {
            layout.background = null
        }

        // Expects the emoji stub from viewHolderFactory to yield an AttachmentEmojiView; otherwise
        // the cast throws.
        val africanView = viewHolder.footerView.value as AttachmentEmojiView
        val viewBinding = africanView.viewBindingReceived

        showTextMessageInView(viewBinding.textMessage)

        val messageDetailsView = viewBinding.messageDetails
        bindDetailsView(this@MessageRowChatBubbleBigEmojiReceived, messageDetailsView)

        bindClickableGroup(viewHolder.contentContainer, messageDetailsView)
        // Set the click handler on the layout too, since the wrap_content textMessage may not cover the entire area (to the right)
        bindClickableGroup(layout, viewBinding.messageDetails)

        bindSenderInfo(viewHolder)
        // Unlike the audio bubbles, this row also shows the blocked-user tag.
        bindBlockedUserTag(viewHolder.blockedUserTag)

        applyPadding(viewHolder.contentContainer)

        bindHeaderInfo(viewHolder.attachmentStub)
        bindReply(viewHolder.footerStub)
        showReaction(viewHolder.topStub)
        bindLeaveComment(viewHolder.bottomStub)
    }

    override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubReceived(it, R.layout.stub_emoji) }
}
