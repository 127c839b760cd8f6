/*
 * Holds the views of a received message row for the adapter. Plain views are found at
 * construction, while the attachment, reaction, comment, footer and link stubs are Lazy and
 * inflate only when read. The extra stub is the exception: the constructor inflates it with
 * extraLayout, and the lazy view handles below it are all looked up inside that inflated content.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.views.TextMessageDataView
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.favorite.MessageHeaderInfoView
import se.elvivel.android.util.views.ReactionsLayout
import se.elvivel.android.ui.chatview.views.ReplyView
import se.elvivel.android.ui.chatview.views.LeaveCommentView
import se.elvivel.android.ui.chatview.views.UrlDetailsView

/**
 * Building this holder inflates the extra stub, so it has to be constructed on the UI thread.
 */
open class RowMessageViewHolderStubReceived @UiThread constructor(itemView: View,@LayoutRes extraLayout: Int? = null) :
    RowMessageViewHolderBase(itemView) {
    val attachmentStub: Lazy<MessageHeaderInfoView> =
        itemView.lazyGetViewStub(R.id.attachment_stub, R.layout.attachment_view)
    val messageTextData =
        itemView.findViewById<TextMessageDataView>(R.id.message_text_data)
    val avatar = itemView.findViewById<SupertextAvatarView>(R.id.avatar)
    val blockedUserTag = itemView.findViewById<AppCompatImageView>(R.id.blocked_user_tag)
    val avatarPlaceholder = itemView.findViewById<View>(R.id.avatar_placeholder)
    val senderName = itemView.findViewById<AppCompatTextView>(R.id.sender_name)
    val topStub: Lazy<ReactionsLayout> =
        itemView.lazyGetViewStub(R.id.top_stub, R.layout.messages_stub_top_left)
    val bottomStub: Lazy<LeaveCommentView> =
        itemView.lazyGetViewStub(R.id.bottom_stub, R.layout.messages_stub_bottom)
    val messageContainer = itemView.findViewById<ConstraintLayout>(R.id.message_container)
    val footerStub = itemView.lazyGetViewStub<ReplyView>(R.id.footer_stub, R.layout.messages_stub_footer_left)
    val extraStub = itemView.lazyGetViewStub<UrlDetailsView>(R.id.extra_stub, R.layout.messages_stub_extra)
    /**
     * Reading value here inflates extraLayout into the stub right away. A null extraLayout leaves
     * the stub uninflated and returns a detached empty View.
     */
    private val extraView = itemView.lazyGetViewStub<View>(
        R.id.extra_stub_views,
        extraLayout
    ).value
    /**
     * Every handle below runs the same lookup for the extra_stub_views id inside extraView. They
     * all resolve to the same view, or all to null when no extraLayout was given.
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
