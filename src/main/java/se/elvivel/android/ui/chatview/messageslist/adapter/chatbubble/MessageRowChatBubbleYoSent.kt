/*
 * Binds a sent ping row. The class supplies the sent-side container layout and a holder factory
 * for the ping content. bindContent clears the bubble background when the message has no parent
 * and picks one of nine images from the sender id of the ping attachment. It then applies
 * setViewsAlpha to the ping view, binds reactions and makes the content container clickable.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentYoSentBinding
import se.elvivel.android.domain.attachments.YoPingAttachment
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentYoView

class MessageRowChatBubbleYoSent(
    listener: OnRowActionListener,
    messageRowType: MessageRowType,
    aMessage: Message,
    chat: Chat,
    context: Context
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(
    listener, messageRowType, aMessage, chat, context
) {
    override val layoutRes: Int
        get() = R.layout.view_attachment_container_stub_sent

    override val viewHolderFactory: ViewHolderFactory
        get() = ViewHolderFactory { view: View ->
            RowMessageViewHolderStubSent(
                view,
                R.layout.view_attachment_yo_content_sent
            )
        }

    override fun bindContent(holder: RowMessageViewHolderBase) {
        val pingViewHolder = holder as RowMessageViewHolderStubSent
        val yoView = pingViewHolder.pinView.value as AttachmentYoView
        if (!message.hasParentMessage()) {
            pingViewHolder.messageContainer.background = null
        }

        // The image is chosen by sender id modulo this array's size, so adding, removing or
        // reordering entries changes which image every existing sender gets.
        val avatars = intArrayOf(
            R.drawable.ic_yoesch_1,
            R.drawable.ic_yoesch_2,
            R.drawable.ic_yoesch_3,
            R.drawable.ic_yoesch_4,
            R.drawable.ic_yoesch_5,
            R.drawable.ic_yoesch_6,
            R.drawable.ic_yoesch_7,
            R.drawable.ic_yoesch_8,
            R.drawable.ic_yoesch_9
        )

        // Senders without a positive id get the plain image
        (yoView.viewBindingSent as ViewAttachmentYoSentBinding).image.setImageResource(
            (message.attachment as YoPingAttachment).senderId?.let {
                if (it > 0) {
                    // For example, senderId 20 gives 20 % 9 = 2, which is ic_yoesch_3, and
                    // senderId 9 gives index 0, which is ic_yoesch_1. The cast above throws if the
                    // attachment is not a YoPingAttachment.
                    avatars[(it % avatars.size).toInt()]
                } else null
            }
                ?: R.drawable.ic_yoesch)

        setViewsAlpha(yoView)

        showReaction(pingViewHolder.topStub)
        bindClickableView(pingViewHolder.contentContainer, null)
    }
}
