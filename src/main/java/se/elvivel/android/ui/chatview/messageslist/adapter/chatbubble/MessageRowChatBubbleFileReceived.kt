/*
 * Binds a received message that carries a file attachment, plus optional text, into the received
 * stub layout with stub_file. bindContent fills the sender info and sizes the frame. It binds the
 * file name, details and icon from the attachment's received binding, then the text, reply,
 * blocked-user tag, details, header, reactions, alpha and leave-comment parts. Click handling is
 * wired last. The frame, the text block and the file icon each get their own handler. The class is
 * open, but its factory, layout and bindContent are final, so subclasses cannot change how this
 * row is built or bound.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentFileReceivedBinding
import se.elvivel.android.databinding.ViewTextMessageReceivedBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentFileView
import se.elvivel.android.util.extensions.isNotNullOrBlank

open class MessageRowChatBubbleFileReceived(
        listener: OnRowActionListener,
        rowType: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(listener, rowType, message, chat, context) {

    final override val viewHolderFactory: ViewHolderFactory
        get() = ViewHolderFactory { view -> RowMessageViewHolderStubReceived(view, R.layout.stub_file) }

    final override val layoutRes = R.layout.row_message_with_stub_received

    final override fun bindContent(viewHolderBase: RowMessageViewHolderBase) {
        val viewHolder = (viewHolderBase as RowMessageViewHolderStubReceived)

        bindSenderInfo(viewHolder)

        // The attachment view comes from replyView's value and must be an AttachmentFileView, or
        // the cast throws.
        val messageAttachmentView = viewHolder.replyView.value as AttachmentFileView

        val messageFrame: ConstraintLayout = viewHolder.messageContainer
        setMaxWidth(messageFrame)
        (messageFrame.parent as ConstraintLayout).addBottomStubMarginIfNeeded(false)

        (messageAttachmentView.viewBindingReceived as ViewAttachmentFileReceivedBinding).apply {
            bindFileAttachment(fileName, fileDetails, fileIcon)
            // The file icon's progress id is this message's id as a string, so each row is tied to
            // its own message.
            fileIcon.setProgressId(message.messageIds.id.toString())
        }

        val messageTextView = (viewHolder.messageTextData.viewBindingReceived as ViewTextMessageReceivedBinding).textMessage
        // The text view is hidden when the message text is null or blank. If textMessage is null,
        // the safe call skips the visibility change entirely.
        messageTextView?.setVisibleOrGone(message.text.isNotNullOrBlank())
        bindReply(viewHolder.footerStub)
        showTextMessageInView(messageTextView)

        // The blocked-user tag is bound only in this received row, after the text has been shown.
        bindBlockedUserTag(viewHolder.blockedUserTag)

        val detailsView = (viewHolder.messageTextData.viewBindingReceived as ViewTextMessageReceivedBinding).messageDetails
        MessageRowChatBubble.bindDetailsView(this, detailsView)
        applyPadding(viewHolder.contentContainer)
        bindHeaderInfo(viewHolder.attachmentStub)
        bindClickableGroup(viewHolder.contentContainer, (viewHolder.messageTextData.viewBindingReceived as ViewTextMessageReceivedBinding).messageDetails)
        showReaction(viewHolder.topStub)
        setViewsAlpha(messageFrame)
        bindLeaveComment(viewHolder.bottomStub)

        // These click bindings run after all content binding, on the frame and on the text block,
        // each with null as the second argument.
        bindClickableView(messageFrame, null)
        bindClickableView(viewHolder.messageTextData, null)
        // The file icon gets a separate listener, so taps on the icon are handled apart from the
        // frame and text clicks above.
        setFileIconClickListener((messageAttachmentView.viewBindingReceived as ViewAttachmentFileReceivedBinding).fileIcon)

    }
}
