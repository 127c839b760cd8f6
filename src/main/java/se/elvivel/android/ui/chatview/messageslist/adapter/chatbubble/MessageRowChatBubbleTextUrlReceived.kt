/*
 * Binds a received chat bubble that shows message text plus a link preview. The final bindContent
 * casts the holder, styles and sizes the bubble, and binds sender, text, details, decorations and
 * click handlers. It ends with bindSmallUrlDetails, the one open hook, so a subclass can change
 * how the preview is laid out without touching the rest. viewHolderFactory and layoutRes pair the
 * received stub layout with RowMessageViewHolderStubReceived.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

open class MessageRowChatBubbleTextUrlReceived(
        onRowActionListener: OnRowActionListener,
        type: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context

) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(onRowActionListener,
        type, message, chat, context) {

    final override fun bindContent(viewHolder: RowMessageViewHolderBase) {
        // The smart cast throws ClassCastException if any other holder type arrives.
        // viewHolderFactory below is what creates this type for the row.
        viewHolder as RowMessageViewHolderStubReceived

        // true here selects the received color style; the sent variant passes false.
        with(viewHolder.extraStub.value) { setColorStyle(true) }
        setMaxWidth(viewHolder.messageContainer)
        // The message container's parent must be a ConstraintLayout, or this cast throws.
        updateLayoutConstraints(viewHolder.messageContainer.parent as ConstraintLayout, false)

        bindSenderInfo(viewHolder)
        showTextMessageInView(viewHolder.messageTextData.viewBindingReceived.textMessage)
        bindBlockedUserTag(viewHolder.blockedUserTag)
        // The details view bound here is the same one handed to the click group and container
        // click handler below.
        MessageRowChatBubble.bindDetailsView(this, viewHolder.messageTextData.viewBindingReceived.messageDetails)

        applyPadding(viewHolder.contentContainer)

        bindHeaderInfo(viewHolder.attachmentStub)
        bindReply(viewHolder.footerStub)
        showReaction(viewHolder.topStub)
        bindLeaveComment(viewHolder.bottomStub)
        bindClickableGroup(viewHolder.contentContainer, viewHolder.messageTextData.viewBindingReceived.messageDetails)
        bindClickableView(viewHolder.messageContainer, viewHolder.messageTextData.viewBindingReceived.messageDetails)
        // The received variant makes messageTextData clickable. The sent variant makes the extra
        // stub clickable instead.
        bindClickableView(viewHolder.messageTextData, null)
        // Runs last, after all shared steps. The preview is therefore bound on a bubble whose
        // style, size and clicks are already set.
        bindSmallUrlDetails(viewHolder)
    }

    /**
     * A new ViewHolderFactory is built on every read of this getter.
     */
    final override val viewHolderFactory get() = ViewHolderFactory {
        RowMessageViewHolderStubReceived(
                it
        )
    }

    final override val layoutRes get() = R.layout.chatview_listrow_received_stub

    /**
     * Default small preview: the stub is flagged not big, and layoutSmallDetails is filled without
     * passing a root view.
     */
    open fun bindSmallUrlDetails(viewHolder: RowMessageViewHolderStubReceived) {
        viewHolder.extraStub.value.setIsBig(false)
        with(viewHolder.extraStub.value) {
            with(layoutSmallDetails) { bindLinkPreview(urlTitle, urlDescription, urlImage, playButton) }
        }
    }
}
