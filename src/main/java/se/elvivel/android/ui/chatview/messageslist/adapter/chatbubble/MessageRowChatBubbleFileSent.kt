/*
 * Binds a sent message that carries a file attachment, plus optional text, into the sent stub
 * layout with stub_file. bindContent sizes the frame and sets its parent's bottom margin based on
 * whether the message has a parent message. It binds the file name, details and icon through the
 * attachment's sent binding, then the text, details, padding, header, alpha, click group, reply,
 * reactions and alert. Click handlers on the frame, the text block and the file icon come last.
 * The factory, layout and bindContent are final, so subclasses of this open class inherit them
 * unchanged.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentFileSentBinding
import se.elvivel.android.databinding.ViewTextMessageSentBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentFileView
import se.elvivel.android.util.extensions.isNotNullOrBlank

open class MessageRowChatBubbleFileSent(
        listener: OnRowActionListener,
        rowType: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(listener, rowType, message, chat, context) {

    final override val viewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubSent(it, R.layout.stub_file) }

    final override val layoutRes = R.layout.row_message_with_stub_sent

    final override fun bindContent(viewHolderBase: RowMessageViewHolderBase) {
        val viewHolder = (viewHolderBase as RowMessageViewHolderStubSent)

        // The attachment view is read from replyView's value and must be an AttachmentFileView, or
        // the cast throws.
        val messageAttachmentView = viewHolder.replyView.value as AttachmentFileView

        val messageFrame = viewHolder.messageContainer
        setMaxWidth(messageFrame)
        (messageFrame.parent as ConstraintLayout).addBottomStubMarginIfNeeded(message.hasParentMessage())

        (messageAttachmentView.viewBindingSent as ViewAttachmentFileSentBinding).apply {
            bindFileAttachment(fileName, fileDetails, fileIcon)
            // The icon's progress id is this message's id as a string.
            fileIcon.setProgressId(message.messageIds.id.toString())
        }

        val messageTextView = (viewHolder.messageTextData.viewBindingSent as ViewTextMessageSentBinding).textMessage
        // The text is hidden for null or blank message text. When textMessage is null, this line
        // and the visibility change are skipped.
        messageTextView?.setVisibleOrGone(message.text.isNotNullOrBlank())
        showTextMessageInView(messageTextView)

        val detailsView = (viewHolder.messageTextData.viewBindingSent as ViewTextMessageSentBinding).messageDetails
        MessageRowChatBubble.bindDetailsView(this, detailsView)

        applyPadding(viewHolder.contentContainer)
        bindHeaderInfo(viewHolder.attachmentStub)
        setViewsAlpha(messageFrame)

        // The !! assertion throws NullPointerException if contentContainer is null when this line
        // runs.
        bindClickableGroup(viewHolder.contentContainer!!, (viewHolder.messageTextData.viewBindingSent as ViewTextMessageSentBinding).messageDetails)
        bindReply(viewHolder.footerStub)
        showReaction(viewHolder.topStub)
        // The alert text view's visibility is taken from the message.
        setVisibilityFromMessage(viewHolder.alertTextView)

        bindClickableView(messageFrame, null)
        bindClickableView(viewHolder.messageTextData, null)
        // The file icon gets its own listener, separate from the frame and text click bindings
        // above it.
        setFileIconClickListener((messageAttachmentView.viewBindingSent as ViewAttachmentFileSentBinding).fileIcon)

    }
}
