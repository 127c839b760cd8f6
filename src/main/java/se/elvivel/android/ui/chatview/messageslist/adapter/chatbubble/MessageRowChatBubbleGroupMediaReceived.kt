/*
 * Binds a received album, several media messages grouped into one row, into the received stub
 * layout with stub_media_group. The constructor's representingMessage becomes the base-class
 * message, while the album itself is drawn from the base-class messages collection. bindContent
 * fills the sender info and the reply footer. Inside the media group's view binding, it sets the
 * pinned progress indicator, binds the album thumbnails, content clicks, padding, details,
 * reactions, leave-comment and progress view. Finally it hands the album's video messages to
 * cacheVideos.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentsMediaGroupView

class MessageRowChatBubbleGroupMediaReceived(
        onRowActionListener: OnRowActionListener,
        rowType: MessageRowType,
        representingMessage: Message,
        chat: Chat,
        context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(onRowActionListener, rowType, representingMessage, chat, context) {

    override val viewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubReceived(it, R.layout.stub_media_group) }

    override val layoutRes = R.layout.row_message_with_stub_received

    override fun bindContent(viewHolderBase: RowMessageViewHolderBase) {
        val viewHolder = (viewHolderBase as RowMessageViewHolderStubReceived)

        bindSenderInfo(viewHolder)

        // The media group view comes from statusView's value and must be an
        // AttachmentsMediaGroupView, or the cast throws.
        val attachmentsMediaGroupView = viewHolder.statusView.value as AttachmentsMediaGroupView
        bindReply(viewHolder.footerStub)

        messages.apply {
            attachmentsMediaGroupView.viewBinding.apply {
                // circleProgress is visible only while hasPinned() returns true, and gone
                // otherwise.
                circleProgress.setVisibleOrGone(hasPinned())

                val imagesGroupThumbnail = imagesGroupThumbnail
                // The label makes messages resolve to this row's property and not to a member of
                // an inner receiver.
                bindAlbum(this@MessageRowChatBubbleGroupMediaReceived.messages, imagesGroupThumbnail)

                // Inside apply, this is the content container, so clicks, the images-group click
                // and padding all go to that one view.
                viewHolder.contentContainer
                        .apply {
                            bindClickableView(this, null)
                            setOnImagesGroupClick(imagesGroupThumbnail)
                            applyPadding(this)
                        }

                MessageRowChatBubble.bindDetailsView(this@MessageRowChatBubbleGroupMediaReceived, messageDetailsImgbox.messageDetailsView)

                showReaction(viewHolder.topStub)
                bindLeaveComment(viewHolder.bottomStub)

                // bindProgressView receives the same circleProgress whose visibility was set
                // above.
                bindProgressView(circleProgress)
            }

            // Only messages with a video attachment reach cacheVideos. With no videos, it still
            // runs, with an empty list.
            messages
                    .filter { it.hasVideoAttachment() }
                    .let { video ->
                        cacheVideos(video)
                    }
        }
    }
}
