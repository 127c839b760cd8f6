/*
 * Binds a received sticker message into a chat bubble row: the holder is built around the sticker
 * stub, then bindContent fills the bubble and its surrounding container. Inside the bubble it sets
 * sender info, the sticker image, any message text and two details views, then decides which of
 * the two details views stays visible. The outer container then gets padding, header, reply,
 * reactions and the comment entry. The bubble and the sticker view are made clickable last.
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
import se.elvivel.android.ui.chatview.views.AttachmentStickerView

class MessageRowChatBubbleStickerReceived(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(listener, type, message, chat, context) {
    /**
     * Each holder is created with R.layout.stub_sticker as its stub content, so detailsView is
     * expected to hold an AttachmentStickerView; the casts in bindContent throw ClassCastException
     * otherwise.
     */
    override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubReceived(it, R.layout.stub_sticker) }
    override val layoutRes get() = R.layout.row_message_chat_bubble_stub_received

    override fun bindContent(base: RowMessageViewHolderBase) {
        val holder = (base as RowMessageViewHolderStubReceived)

        holder.messageContainer.run {
            setMaxWidth(this)
            (holder.detailsView.value as AttachmentStickerView).run sticker@{
                // As on the big emoji rows, the container keeps its background only when the
                // message quotes a parent message.
                if (!message.hasParentMessage()) holder.messageContainer.background = null

                bindSenderInfo(holder)
                bindAttachmentImage(viewBindingReceived.attachmentSticker, holder.messageContainer)
                holder.messageTextData.run {
                    showTextMessageInView(viewBindingReceived.textMessage)
                    bindDetailsView(this@MessageRowChatBubbleStickerReceived, viewBindingReceived.messageDetails)
                    // Details are bound twice: once into the text block's own details view and
                    // once into the details view under the sticker, and the check below keeps only
                    // one of them shown.
                    bindDetailsView(this@MessageRowChatBubbleStickerReceived, this@sticker.viewBindingReceived.messageDetails)

                    bindClickableView(this, null)

                    // For example, a sticker with message text hides the details under the sticker
                    // (View.GONE), while a sticker with no text keeps them VISIBLE.
                    if (hasMessageText()) this@sticker.viewBindingReceived.messageDetails?.visibility =
                        View.GONE else this@sticker.viewBindingReceived.messageDetails?.visibility = View.VISIBLE
                }
            }
        }

        holder.contentContainer.run {
            applyPadding(this)
            bindHeaderInfo(holder.attachmentStub)
            bindClickableGroup(this, (holder.detailsView.value as AttachmentStickerView).viewBindingReceived.messageDetails)
            bindReply(holder.footerStub)
            showReaction(holder.topStub)
        }
        bindLeaveComment(holder.bottomStub)

        bindClickableView(holder.messageContainer, null)

        bindClickableView(holder.detailsView.value as AttachmentStickerView, null)
    }
}
