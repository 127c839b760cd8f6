/*
 * Binds a sent chat bubble with text and a link preview. It follows the received variant's order
 * but skips sender info, the blocked-user tag and the leave-comment prompt. It ends with two extra
 * steps: the alert view's visibility and the container alpha. bindSmallUrlDetails is the open
 * hook, and MessageRowChatBubbleTextUrlBigSent overrides it to use the big preview layout.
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

open class MessageRowChatBubbleTextUrlSent(
        onRowActionListener: OnRowActionListener,
        type: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(onRowActionListener, type,
        message, chat, context) {

    final override fun bindContent(viewHolder: RowMessageViewHolderBase) {
        // The smart cast throws ClassCastException for any other holder type. This class's
        // viewHolderFactory produces RowMessageViewHolderStubSent.
        viewHolder as RowMessageViewHolderStubSent
        with(viewHolder.extraStub.value) {
            setColorStyle(false)
        }

        setMaxWidth(viewHolder.messageContainer)
        // Throws if the message container's parent is not a ConstraintLayout.
        updateLayoutConstraints(viewHolder.messageContainer.parent as ConstraintLayout, false)
        showTextMessageInView(viewHolder.messageTextData.viewBindingSent.textMessage)
        MessageRowChatBubble.bindDetailsView(this, viewHolder.messageTextData.viewBindingSent.messageDetails)
        applyPadding(viewHolder.contentContainer)
        bindHeaderInfo(viewHolder.attachmentStub)
        bindReply(viewHolder.footerStub)
        showReaction(viewHolder.topStub)
        bindClickableGroup(viewHolder.contentContainer, viewHolder.messageTextData.viewBindingSent.messageDetails)
        bindClickableView(viewHolder.messageContainer, viewHolder.messageTextData.viewBindingSent.messageDetails)
        // The whole extra stub (the preview area) gets a click handler with no details view
        // attached.
        bindClickableView(viewHolder.extraStub.value, null)
        // Small or big preview binding runs here, before the alert and alpha steps.
        bindSmallUrlDetails(viewHolder)
        // The alert view's visibility is derived from this row's message, after content and clicks
        // are bound.
        setVisibilityFromMessage(viewHolder.alertTextView)
        // Alpha is applied to the whole message container last, so it covers everything bound
        // above.
        setViewsAlpha(viewHolder.messageContainer)
    }

    final override val viewHolderFactory get() = ViewHolderFactory {
        RowMessageViewHolderStubSent(
                it
        )
    }

    final override val layoutRes get() = R.layout.chatview_listrow_sent_stub

    /**
     * Default small preview: flags the stub as not big and fills layoutSmallDetails. Unlike the
     * big variant, no root view is passed.
     */
    open fun bindSmallUrlDetails(viewHolder: RowMessageViewHolderStubSent) {
        viewHolder.extraStub.value.setIsBig(false)
        with(viewHolder.extraStub.value) {
            with(layoutSmallDetails) { bindLinkPreview(urlTitle, urlDescription, urlImage, playButton) }
        }
    }
}
