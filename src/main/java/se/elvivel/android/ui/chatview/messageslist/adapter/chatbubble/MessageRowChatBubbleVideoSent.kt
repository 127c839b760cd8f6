/*
 * Binds a sent video attachment row. The class supplies the sent-side container layout and a
 * holder factory that puts the video content into the extra stub, and bindContent fills that
 * holder in one pass. The pass covers caption and thumbnail, progress, alert, alpha, padding,
 * header and reply. It then branches on hasMessageText to choose which details view shows and gets
 * click and details binding, and ends with the click, reaction and progress bindings.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewTextMessageSentBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentVideoView

class MessageRowChatBubbleVideoSent(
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

    /**
     * The factory passes the video content layout as extraLayout, so each holder it builds
     * inflates that layout into its extra_stub_views stub while it is being constructed.
     */
    override val viewHolderFactory: ViewHolderFactory
        get() = ViewHolderFactory { view: View ->
            RowMessageViewHolderStubSent(
                view,
                R.layout.view_attachment_video_content_sent
            )
        }

    override fun bindContent(holder: RowMessageViewHolderBase) {
        val stubVideo = holder as RowMessageViewHolderStubSent
        // timeView looks up the extra_stub_views id inside the inflated video content; the cast
        // throws if that lookup gives null or a view that is not an AttachmentVideoView.
        val videoView = stubVideo.timeView.value as AttachmentVideoView
        val textMessageView = stubVideo.messageTextData
        showTextMessageInView((textMessageView.viewBindingSent as ViewTextMessageSentBinding).textMessage)
        bindAttachmentImage(
            videoView.viewBinding.messageAttachmentImage,
            stubVideo.messageContainer
        )
        // The same circle progress view is set up here and bound again as the last step of this
        // method.
        initProgressView(videoView.viewBinding.circleProgressVideo)

        setVisibilityFromMessage(stubVideo.alertTextView)
        setViewsAlpha(stubVideo.messageContainer, videoView)

        applyPadding(stubVideo.contentContainer)
        bindHeaderInfo(stubVideo.attachmentStub)
        bindReply(stubVideo.footerStub)
        updateMessageVisibility(textMessageView)
        (textMessageView.viewBindingSent as ViewTextMessageSentBinding).messageDetails.visibility =
            if (hasMessageText()) View.VISIBLE else View.GONE

        // This is the opposite of the text-side details view above, so exactly one shows: a
        // captioned video shows the details under the text and hides the image-box ones, and a
        // video without text does the reverse.
        videoView.viewBinding.messageDetailsImgbox.visibility = if (hasMessageText()) View.GONE else View.VISIBLE
        // The clickable group and the details binding both go to whichever details view was just
        // made visible.
        if (hasMessageText()) {
            bindClickableGroup(
                stubVideo.contentContainer,
                (textMessageView.viewBindingSent as ViewTextMessageSentBinding).messageDetails
            )
            bindDetailsView(this@MessageRowChatBubbleVideoSent, (textMessageView.viewBindingSent as ViewTextMessageSentBinding).messageDetails)
        } else {
            bindClickableGroup(
                stubVideo.contentContainer!!,
                videoView.viewBinding.messageDetailsImgbox.messageDetailsView
            )
            bindDetailsView(this@MessageRowChatBubbleVideoSent, videoView.viewBinding.messageDetailsImgbox.messageDetailsView)
        }
        bindClickableView(videoView, null)
        bindClickableView(stubVideo.messageContainer, null)
        showReaction(stubVideo.topStub)
        bindProgressView(videoView.viewBinding.circleProgressVideo)
    }
}
