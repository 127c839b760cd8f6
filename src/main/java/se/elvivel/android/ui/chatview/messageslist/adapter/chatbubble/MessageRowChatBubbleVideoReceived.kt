/*
 * Binds a received bubble that shows a video attachment with optional text. The factory builds the
 * received stub with view_attachment_video_content_sent as its content layout. bindContent reads
 * that content back from timeView as an AttachmentVideoView. Binding covers sender, text,
 * thumbnail and decorations. It then picks one details view based on hasMessageText, queues the
 * message for video caching and wires clicks. initProgressView runs on the circle view early, and
 * bindProgressView runs on it last.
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
import se.elvivel.android.ui.chatview.views.AttachmentVideoView

class MessageRowChatBubbleVideoReceived(
        onRowActionListener: OnRowActionListener,
        type: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context
) :
    MessageRowChatBubble<RowMessageViewHolderStubReceived>(onRowActionListener,
            type,
            message,
            chat,
            context) {

    override fun bindContent(viewHolder: RowMessageViewHolderBase) {
        viewHolder as RowMessageViewHolderStubReceived
        bindSenderInfo(viewHolder)
        // Throws ClassCastException if the holder's timeView value is not an AttachmentVideoView.
        val videoView = viewHolder.timeView.value as AttachmentVideoView
        val messageTextDataView = viewHolder.messageTextData
        showTextMessageInView(messageTextDataView.viewBindingReceived.textMessage)
        bindBlockedUserTag(viewHolder.blockedUserTag)
        // The thumbnail is bound into the video view's image, with messageContainer passed
        // alongside it.
        bindAttachmentImage(videoView.viewBinding.messageAttachmentImage, viewHolder.messageContainer)
        initProgressView(videoView.viewBinding.circleProgressVideo)
        bindHeaderInfo(viewHolder.attachmentStub)
        applyPadding(viewHolder.contentContainer)
        bindReply(viewHolder.footerStub)

        // Runs before the details choice below, which reads hasMessageText.
        updateMessageVisibility(messageTextDataView)

        showReaction(viewHolder.topStub)
        bindLeaveComment(viewHolder.bottomStub)
        // hasMessageText picks exactly one details view. It is the text details when text is
        // shown, otherwise the box over the video. The chosen view is also the one that gets the
        // click group and the details binding below.
        messageTextDataView.viewBindingReceived.messageDetails.visibility = if (hasMessageText()) View.VISIBLE
        else View.GONE
        // This is always the complement of the line above, so exactly one details view is visible.
        videoView.viewBinding.messageDetailsImgbox.visibility = if (hasMessageText()) View.GONE else View.VISIBLE
        if (hasMessageText()) {
            bindClickableGroup(
                viewHolder.contentContainer,
                        messageTextDataView.viewBindingReceived.messageDetails
            )
            MessageRowChatBubble.bindDetailsView(this, messageTextDataView.viewBindingReceived.messageDetails)
        } else {
            // The !! throws NullPointerException if contentContainer is null. The text branch
            // passes it without that check.
            bindClickableGroup(viewHolder.contentContainer!!,
                    videoView.viewBinding.messageDetailsImgbox.messageDetailsView)
            MessageRowChatBubble.bindDetailsView(
                this,
                videoView.viewBinding.messageDetailsImgbox.messageDetailsView
            )
        }

        // Only this row's message is passed, wrapped in a one-element list.
        cacheVideos(listOf(message))
        // Both the video view and the container get click handlers with no details view. The
        // details view was already given to bindClickableGroup above.
        bindClickableView(videoView, null)
        bindClickableView(viewHolder.messageContainer, null)
        // The same circle view was passed to initProgressView earlier in this method.
        bindProgressView(videoView.viewBinding.circleProgressVideo)
    }

    override val viewHolderFactory get() = ViewHolderFactory {
        // The extra layout argument selects the video content layout. The timeView cast in
        // bindContent depends on that content.
        RowMessageViewHolderStubReceived(
                it,
                R.layout.view_attachment_video_content_sent
        )
    }

    override val layoutRes get() = R.layout.chatview_listrow_received_stub
}
