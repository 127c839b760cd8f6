/*
 * Binds a sent sticker message into a chat bubble row, mirroring the received sticker row but
 * using the sent view bindings. Everything runs inside the sticker view's scope, so unqualified
 * sticker members and the label this@sticker refer to that view. It binds no sender info and no
 * comment entry. It ends by setting the alert text from the message and the alpha of the bubble
 * and the sticker.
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

class MessageRowChatBubbleStickerSent(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(listener, type, message, chat, context) {
    override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubSent(it, R.layout.stub_sticker) }
    override val layoutRes get() = R.layout.row_message_chat_bubble_stub_sent

    override fun bindContent(base: RowMessageViewHolderBase) {
        val holder = (base as RowMessageViewHolderStubSent)
        (holder.detailsView.value as AttachmentStickerView).run sticker@{
            holder.messageContainer.run {
                setMaxWidth(this)
                // The bubble keeps its background only for a message that quotes a parent message;
                // inside this run block, background refers to the message container.
                if (!message.hasParentMessage()) background = null
                bindAttachmentImage(this@sticker.viewBindingSent.attachmentSticker, holder.messageContainer)
                holder.messageTextData.run {
                    showTextMessageInView(viewBindingSent.textMessage)
                    bindDetailsView(this@MessageRowChatBubbleStickerSent, viewBindingSent.messageDetails)
                    bindDetailsView(this@MessageRowChatBubbleStickerSent, this@sticker.viewBindingSent.messageDetails)

                    bindClickableView(this, null)

                    // With message text, the details under the sticker are hidden, so only the
                    // text block's details view stays shown; with no text they are shown.
                    if (hasMessageText()) this@sticker.viewBindingSent.messageDetails?.visibility =
                        View.GONE else this@sticker.viewBindingSent.messageDetails?.visibility = View.VISIBLE
                }
            }

            holder.contentContainer.run {
                applyPadding(this)
                bindHeaderInfo(holder.attachmentStub)
                bindClickableGroup(this, this@sticker.viewBindingSent.messageDetails)
                bindReply(holder.footerStub)
                showReaction(holder.topStub)
            }

            bindClickableView(holder.messageContainer, null)

            // Here this is the AttachmentStickerView, so the sticker itself becomes clickable, and
            // setViewsAlpha below receives it as its second view.
            bindClickableView(this, null)
            setVisibilityFromMessage(holder.alertTextView)

            setViewsAlpha(holder.messageContainer, this)
        }
    }
}
