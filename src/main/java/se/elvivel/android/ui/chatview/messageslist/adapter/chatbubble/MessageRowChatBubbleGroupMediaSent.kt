/*
 * Binds a sent album, several grouped media messages, into the sent stub layout with
 * stub_media_group. representingMessage becomes the base-class message, while the thumbnails come
 * from the base-class messages collection. bindContent binds the album, shows the progress
 * indicator for pinned state and the alert for unread state. It prepares the content container for
 * padding, image clicks and row clicks, then binds the reply, details, reactions and progress
 * view. Unlike the received album, it does not bind sender info, leave-comment or video caching.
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

class MessageRowChatBubbleGroupMediaSent(
        onRowActionListener: OnRowActionListener,
        rowType: MessageRowType,
        representingMessage: Message,
        chat: Chat,
        context: Context,
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(onRowActionListener, rowType, representingMessage, chat, context) {

    override val viewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubSent(it, R.layout.stub_media_group) }

    override val layoutRes = R.layout.row_message_with_stub_sent

    override fun bindContent(viewHolderBase: RowMessageViewHolderBase) {
        val viewHolder = (viewHolderBase as RowMessageViewHolderStubSent)

        // The media group view is read from reactionView's value and must be an
        // AttachmentsMediaGroupView, or the cast throws.
        val attachmentsMediaGroupView = viewHolder.reactionView.value as AttachmentsMediaGroupView

        messages
                .apply {
                    attachmentsMediaGroupView.viewBinding.apply {
                        bindAlbum(this@MessageRowChatBubbleGroupMediaSent.messages, imagesGroupThumbnail)
                        // circleProgress shows only when hasPinned() is true.
                        circleProgress.setVisibleOrGone(hasPinned())

                        // The alert text view is visible only when hasUnread() is true.
                        viewHolder.alertTextView.setVisibleOrGone(hasUnread())

                        // ROW
                        viewHolder.contentContainer
                                .apply {
                                    applyPadding(this)
                                    setOnImagesGroupClick(imagesGroupThumbnail)
                                    // Clicks are bound after padding and the images-group click
                                    // handler, all on the content container.
                                    bindClickableView(this, null)
                                }
                                .also {
                                    // Inside also, this still refers to the view binding, so
                                    // messageDetailsImgbox below is read from the media group's
                                    // binding.
                                    bindReply(viewHolder.footerStub)

                                    //Details
                                    MessageRowChatBubble.bindDetailsView(this@MessageRowChatBubbleGroupMediaSent, messageDetailsImgbox.messageDetailsView)

                                    //Reactions
                                    showReaction(viewHolder.topStub)
                                }

                        // The progress view is bound last, after its visibility was set from
                        // hasPinned().
                        bindProgressView(circleProgress)
                    }
                }
    }
}
