/*
 * Holds the views of a sent message row. It has right-hand reaction and footer layouts and an
 * alert text view where the received holder has avatar and sender views. Stubs are Lazy and
 * inflate on first read, except the extra stub, which is inflated with extraLayout during
 * construction.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.views.TextMessageDataView
import se.elvivel.android.ui.favorite.MessageHeaderInfoView
import se.elvivel.android.util.views.ReactionsLayout
import se.elvivel.android.ui.chatview.views.ReplyView
import se.elvivel.android.ui.chatview.views.UrlDetailsView

open class RowMessageViewHolderStubSent constructor(itemView: View, @LayoutRes extraLayout: Int? = null) :
    RowMessageViewHolderBase(itemView) {
    val alertTextView = itemView.findViewById<AppCompatTextView>(R.id.alert_text_view)
    val messageContainer = itemView.findViewById<ConstraintLayout>(R.id.message_container)
    val attachmentStub: Lazy<MessageHeaderInfoView> =
        itemView.lazyGetViewStub(R.id.attachment_stub, R.layout.attachment_view)
    val messageTextData =
        itemView.findViewById<TextMessageDataView>(R.id.message_text_data)
    val topStub: Lazy<ReactionsLayout> =
        itemView.lazyGetViewStub(R.id.top_stub, R.layout.messages_stub_top_right)
    val footerStub = itemView.lazyGetViewStub<ReplyView>(R.id.footer_stub, R.layout.messages_stub_footer_right)
    val extraStub = itemView.lazyGetViewStub<UrlDetailsView>(R.id.extra_stub, R.layout.messages_stub_extra)
    /**
     * Reading value inflates the stub now. A null extraLayout leaves the stub uninflated and gives
     * a detached empty View.
     */
    private val extraView = itemView.lazyGetViewStub<View>(
        R.id.extra_stub_views,
        extraLayout
    ).value

    /**
     * All of these handles perform the same extra_stub_views lookup in extraView, so timeView and
     * pinView both yield the same view from whatever content extraLayout supplied.
     */
    val detailsView: Lazy<View?> = extraView.getLazy()
    val reactionView: Lazy<View?> = extraView.getLazy()
    val statusView: Lazy<View?>  = extraView.getLazy()
    val timeView: Lazy<View?>  = extraView.getLazy()
    val pinView: Lazy<View?>  = extraView.getLazy()
    val editView: Lazy<View?>  = extraView.getLazy()
    val replyView: Lazy<View?> = extraView.getLazy()
    val forwardView: Lazy<View?>  = extraView.getLazy()
    val footerView: Lazy<View?>  = extraView.getLazy()

}
