/*
 * Binds a sent image message row with the same MessageRowChatBubble helpers as the received row,
 * against a RowMessageViewHolderStubSent built with stub_image_sent. It has no sender info,
 * blocked-user tag or leave-comment binding. Instead it sets the alert text's visibility from the
 * message and forces the image view visible. Text, image, header, reply and details are bound in
 * sequence, and details placement again depends on hasMessageText.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewTextMessageSentBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentImageView

class MessageRowChatBubbleImageSent(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(
    listener, type, message, chat, context
) {

    override fun bindContent(holder: RowMessageViewHolderBase) {
        val viewHolder = holder as RowMessageViewHolderStubSent
        val v = viewHolder.statusView.value as AttachmentImageView
        // Set on every bind so the image view is visible whatever state the holder had before.
        v.visibility = android.view.View.VISIBLE

        val messageTextDataHolder = viewHolder.messageTextData
        val view1 = messageTextDataHolder.viewBindingSent as ViewTextMessageSentBinding
        // The text is bound before the image here, while the received row binds the image first.
        showTextMessageInView(view1.textMessage)

        bindAttachmentImage(v.viewBinding.messageAttachmentImage, viewHolder.messageContainer)
        initProgressView(v.viewBinding.circleProgressImage)
        applyPadding(viewHolder.contentContainer)
        bindHeaderInfo(viewHolder.attachmentStub)
        setVisibilityFromMessage(viewHolder.alertTextView)
        setViewsAlpha(viewHolder.messageContainer, v)

        bindReply(viewHolder.footerStub)
        updateMessageVisibility(messageTextDataHolder)

        // As in the received row, when there is text the clickable group and details go under the
        // text bubble and the image's details view is hidden. Without text, the image's details
        // view is bound and shown.
        if (hasMessageText()) {
            bindClickableGroup(
                viewHolder.contentContainer,
                (messageTextDataHolder.viewBindingSent as ViewTextMessageSentBinding).messageDetails
            )
            bindDetailsView(this, (messageTextDataHolder.viewBindingSent as ViewTextMessageSentBinding).messageDetails)
            v.viewBinding.messageDetailsImgbox.messageDetailsView.setVisibleOrGone(false)
        } else {
            bindClickableGroup(viewHolder.contentContainer!!, v.viewBinding.messageDetailsImgbox.messageDetailsView)
            bindDetailsView(this, v.viewBinding.messageDetailsImgbox.messageDetailsView)
            v.viewBinding.messageDetailsImgbox.messageDetailsView.setVisibleOrGone(true)
            (messageTextDataHolder.viewBindingSent as ViewTextMessageSentBinding).messageDetails
                .setVisibleOrGone(true)
        }
        showReaction(viewHolder.topStub)
        bindClickableView(v.viewBinding.messageDetailsImgbox.messageDetailsView, null)
        bindClickableView(v, null)
        bindClickableView(viewHolder.messageContainer, null)

        // Runs last, after every other view is bound, on the progress view initialised above.
        bindProgressView(v.viewBinding.circleProgressImage)
    }

    override val viewHolderFactory get() = ViewHolderFactory { view ->
        RowMessageViewHolderStubSent(view, R.layout.stub_image_sent)
    }

    override val layoutRes get() = R.layout.message_row_image_message_sent
}
