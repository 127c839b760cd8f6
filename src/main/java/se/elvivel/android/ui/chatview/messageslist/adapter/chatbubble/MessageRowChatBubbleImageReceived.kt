/*
 * Binds a received image message row by running the shared MessageRowChatBubble helpers against a
 * RowMessageViewHolderStubReceived. The image part of that holder is an AttachmentImageView held
 * in statusView. Unlike the sent row, this row binds sender info, the blocked-user tag and the
 * leave-comment stub. Where the message details go depends on hasMessageText: under the text
 * bubble when there is text, and over the image otherwise.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewTextMessageReceivedBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentImageView

class MessageRowChatBubbleImageReceived(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(
    listener,
    type,
    message,
    chat,
    context
) {

    override fun bindContent(holder: RowMessageViewHolderBase) {
        val viewHolder = holder as RowMessageViewHolderStubReceived
        // statusView is read through value and cast. The cast throws unless it yields an
        // AttachmentImageView.
        val v = viewHolder.statusView.value as AttachmentImageView

        bindSenderInfo(viewHolder)
        bindAttachmentImage(v.viewBinding.messageAttachmentImage, viewHolder.messageContainer)
        bindBlockedUserTag(viewHolder.blockedUserTag)
        val messageTextDataReceived = viewHolder.messageTextData

        val messageDetails = messageTextDataReceived.viewBindingReceived as ViewTextMessageReceivedBinding
        showTextMessageInView(messageDetails.textMessage)
        // The progress view is initialised here and bound again as the last step of this method.
        initProgressView(v.viewBinding.circleProgressImage)
        applyPadding(viewHolder.contentContainer)
        bindHeaderInfo(viewHolder.attachmentStub)
        bindReply(viewHolder.footerStub)
        updateMessageVisibility(messageTextDataReceived)
        bindLeaveComment(viewHolder.bottomStub)
        setViewsAlpha(viewHolder.messageContainer, v)

        // With text, the clickable group and the details use the text bubble's messageDetails, and
        // the image's own details view is hidden. Without text, both are bound to the image's
        // details view, which is shown.
        if (hasMessageText()) {
            bindClickableGroup(
                viewHolder.contentContainer,
                (messageTextDataReceived.viewBindingReceived as ViewTextMessageReceivedBinding).messageDetails
            )
            bindDetailsView(this, (messageTextDataReceived.viewBindingReceived as ViewTextMessageReceivedBinding).messageDetails)
            v.viewBinding.messageDetailsImgbox.messageDetailsView.setVisibleOrGone(false)
        } else {
            bindClickableGroup(viewHolder.contentContainer!!, v.viewBinding.messageDetailsImgbox.messageDetailsView)
            bindDetailsView(this, v.viewBinding.messageDetailsImgbox.messageDetailsView)
            v.viewBinding.messageDetailsImgbox.messageDetailsView.setVisibleOrGone(true)
            (messageTextDataReceived.viewBindingReceived as ViewTextMessageReceivedBinding).messageDetails
                .setVisibleOrGone(true)
        }
        showReaction(viewHolder.topStub)
        // Each of these three views (details, image and container) is registered through
        // bindClickableView with a null second argument.
        bindClickableView(v.viewBinding.messageDetailsImgbox.messageDetailsView, null)
        bindClickableView(v, null)
        bindClickableView(viewHolder.messageContainer, null)

        bindProgressView(v.viewBinding.circleProgressImage)
    }

    override val viewHolderFactory get() = ViewHolderFactory { view ->
        RowMessageViewHolderStubReceived(view, R.layout.stub_image_received)
    }

    override val layoutRes get() = R.layout.message_row_image_message_received
}
