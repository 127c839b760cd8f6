/*
 * Binds a received ping row. The class supplies the received-side container layout and a holder
 * factory that inflates the ping content into the extra stub. bindContent hides the sender name
 * and avatar, drops the bubble background unless the message has a parent, writes the ping text
 * built from the user's display name, and hands the reaction stub to showReaction.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentYoReceivedBinding
import se.elvivel.android.domain.attachments.YoPingAttachment
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentYoView

class MessageRowChatBubbleYoReceived(
    listener: OnRowActionListener,
    messageRowType: MessageRowType,
    aMessage: Message,
    chat: Chat,
    context: Context
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(
    listener, messageRowType, aMessage, chat, context
) {
    override val layoutRes: Int
        get() = R.layout.view_attachment_container_stub_received

    override val viewHolderFactory: ViewHolderFactory
        get() = ViewHolderFactory { view: View ->
            RowMessageViewHolderStubReceived(
                view,
                R.layout.view_attachment_yo_content_received
            )
        }

    override fun bindContent(holder: RowMessageViewHolderBase) {
        val pingViewHolder = holder as RowMessageViewHolderStubReceived
        // pinView finds the extra_stub_views view in the inflated ping content; the cast throws if
        // that is null or not an AttachmentYoView.
        val yoView = pingViewHolder.pinView.value as AttachmentYoView
        if (!message.hasParentMessage()) {
            pingViewHolder.messageContainer.background = null
        }
        // user must be set by the time this runs, because the `!!` below throws on null.
        pingViewHolder.senderName.visibility = View.GONE
        pingViewHolder.avatar.visibility = View.GONE

        ((yoView.viewBindingReceived as ViewAttachmentYoReceivedBinding).text).text =
            YoPingAttachment.getYoMessage(context, user!!.getDisplayName())
        showReaction(pingViewHolder.topStub)
    }
}
