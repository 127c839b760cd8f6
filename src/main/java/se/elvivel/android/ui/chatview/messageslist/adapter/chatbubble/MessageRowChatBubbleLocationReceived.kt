/*
 * Binds a received chat bubble whose body is a location map. bindContent casts the recycled
 * holder, takes the AttachmentLocationView out of forwardView and resets its map. It then runs the
 * shared MessageRowChatBubble helpers for sender, header, reply, details, reaction and comment
 * stubs, and finally hands the message to the map view. A tap on the map is reported through the
 * listener's onReplyClick with this row and its message.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context

import se.elvivel.android.R
import se.elvivel.android.ui.chatview.location.ChatMapView

import com.google.android.gms.maps.GoogleMap

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentLocationView

class MessageRowChatBubbleLocationReceived(
    rowActionListener: OnRowActionListener,
    rowType: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context
) : MessageRowChatBubble<RowMessageViewHolderStubReceived>(
    rowActionListener,
    rowType,
    message,
    chat,
    context,
) {

    override val viewHolderFactory: ViewHolderFactory get() =
        ViewHolderFactory { RowMessageViewHolderStubReceived(it, R.layout.stub_location) }

    override val layoutRes get() = R.layout.chatview_listrow_received_stub

    override fun bindContent(baseHolder: RowMessageViewHolderBase) {
        baseHolder as RowMessageViewHolderStubReceived
        val messageContainer = baseHolder.messageContainer
        setMaxWidth(messageContainer)
        val viewStub = baseHolder.forwardView
        val forwardViewHolder = viewStub.value as AttachmentLocationView
        // Holders are reused, so the map's markers and overlays are cleared and its base tiles
        // switched off before setUp draws this message. When the map is still null, both steps are
        // skipped.
        forwardViewHolder.viewBinding.chatMapView.map?.clear()
        forwardViewHolder.viewBinding.chatMapView.map?.mapType = GoogleMap.MAP_TYPE_NONE
        // Unlike the sent location row, the received row binds sender info here and a comment stub
        // further down.
        bindSenderInfo(baseHolder)
        val contentContainer = baseHolder.contentContainer
        applyPadding(contentContainer)
        bindHeaderInfo(baseHolder.attachmentStub)
        bindReply(baseHolder.footerStub)
        bindClickableGroup(
            contentContainer!!,
            forwardViewHolder.viewBinding.messageDetailsImgbox.messageDetailsView
        )
        bindDetailsView(this@MessageRowChatBubbleLocationReceived, forwardViewHolder.viewBinding.messageDetailsImgbox.messageDetailsView)
        // The details box is forced visible on every bind, so a holder that had it hidden shows it
        // again.
        forwardViewHolder.viewBinding.messageDetailsImgbox.setVisibleOrGone(true)
        showReaction(baseHolder.topStub)
        bindLeaveComment(baseHolder.bottomStub)

        // Both the details box and the outer container are bound with a null second argument. The
        // map tap is wired separately below.
        bindClickableView(forwardViewHolder.viewBinding.messageDetailsImgbox, null)
        bindClickableView(messageContainer, null)

        message.let {
            // The listener is replaced on each bind so that a recycled map reports this row and
            // message, not those of the row it showed before.
            forwardViewHolder.viewBinding.chatMapView.onMapClickListener = object : ChatMapView.OnMapClickListener {
                override fun onMapClick() {
                    onRowActionListener.onReplyClick(this@MessageRowChatBubbleLocationReceived, message)
                }
            }
            // it is the same message object that the listener captures, and setUp runs only after
            // the listener is in place.
            forwardViewHolder.viewBinding.chatMapView.setUp(it)
        }
    }
}
