/*
 * Binds a sent chat bubble whose body is a location map, the outgoing counterpart of the received
 * location row. It resets the reused map, makes the location view visible and then applies the
 * shared MessageRowChatBubble helpers. In place of sender info, it sets the alert text and the
 * view alpha from the message. A tap on the map is reported through onReplyClick with this row and
 * message.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View

import se.elvivel.android.R
import se.elvivel.android.ui.chatview.location.ChatMapView

import com.google.android.gms.maps.GoogleMap

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentLocationView

class MessageRowChatBubbleLocationSent(
    rowActionListener: OnRowActionListener,
    rowType: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(
    rowActionListener,
    rowType,
    message,
    chat,
    context,
) {

    override val viewHolderFactory: ViewHolderFactory get() =
        ViewHolderFactory { RowMessageViewHolderStubSent(it, R.layout.stub_location) }

    override val layoutRes get() = R.layout.chatview_listrow_sent_stub

    override fun bindContent(baseHolder: RowMessageViewHolderBase) {
        baseHolder as RowMessageViewHolderStubSent

        val viewStub = baseHolder.forwardView
        val forwardViewHolder = viewStub.value as AttachmentLocationView
        // Clearing the map and setting MAP_TYPE_NONE keep a recycled holder from showing the
        // previous message's map until setUp at the end draws this one. Both are skipped while the
        // map is null.
        forwardViewHolder.viewBinding.chatMapView.map?.clear()
        forwardViewHolder.viewBinding.chatMapView.map?.mapType = GoogleMap.MAP_TYPE_NONE
        // This is set on each bind, so a location view that was hidden in an earlier use of the
        // holder shows again.
        forwardViewHolder.visibility = View.VISIBLE

        val messageContainer = baseHolder.messageContainer
        setMaxWidth(messageContainer)

        val contentContainer = baseHolder.contentContainer
        applyPadding(contentContainer)
        bindHeaderInfo(baseHolder.attachmentStub)

        // The alert view and the alpha of the container and location view are driven by the
        // message through these two base helpers.
        setVisibilityFromMessage(baseHolder.alertTextView)
        setViewsAlpha(messageContainer, forwardViewHolder)
        bindReply(baseHolder.footerStub)
        bindClickableGroup(
            contentContainer!!,
            forwardViewHolder.viewBinding.messageDetailsImgbox.messageDetailsView
        )
        bindDetailsView(this@MessageRowChatBubbleLocationSent, forwardViewHolder.viewBinding.messageDetailsImgbox.messageDetailsView)
        showReaction(baseHolder.topStub)

        // Only the outer container gets a click binding here; unlike the received row, the details
        // box is not bound.
        bindClickableView(messageContainer, null)

        message.let {
            forwardViewHolder.viewBinding.chatMapView.onMapClickListener = object : ChatMapView.OnMapClickListener {
                override fun onMapClick() {
                    onRowActionListener.onReplyClick(this@MessageRowChatBubbleLocationSent, message)
                }
            }
            // setUp runs after the listener is assigned, with the same message that let passes as
            // it.
            forwardViewHolder.viewBinding.chatMapView.setUp(it)
        }
    }
}
