/*
 * Shows a header row with a QR code for a share link and one line of description. The bitmap is
 * rendered once, when the row is built from the constructor's share link. Each bind only puts that
 * stored bitmap, which may be null, and the chosen string into the holder's two views.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.koin.java.KoinJavaComponent

import se.elvivel.android.R
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.qr.QRCodeHelper

class MessageRowChatBubbleHeaderNewCompetitor(
    val listener: OnRowActionListener,
    shareLink: String,
    val useInviteText: Boolean,
) : MessageRow<MessageRowChatBubbleHeaderNewCompetitor.RowViewHolderNewCompetitor>(
    MessageRowType(7), null, null
) {
    /**
     * Koin resolves this on first access, which happens in init, so QRCodeHelper must be
     * registered before this row is constructed.
     */
    val qrCodeHelper by KoinJavaComponent.inject<QRCodeHelper>(QRCodeHelper::class.java)
    val qrBitmap: Bitmap?

    init {
        qrBitmap = qrCodeHelper.renderQr(shareLink, true)
    }

    override fun bindContent(holder: RowMessageViewHolderBase) {
        // Holders come from viewHolderFactory below, and any other holder type makes this cast
        // throw.
        val viewHolderNewGroup = holder as RowViewHolderNewCompetitor

        viewHolderNewGroup.qrCodeView.setImageBitmap(qrBitmap)
        // When useInviteText is true, the join-tournament prompt is used; when false, the simple
        // description is used.
        val stringRes = when {
            useInviteText -> R.string.competition_scan_qr_join_tournament
            else -> R.string.start_competition_description_simple
        }
        viewHolderNewGroup.qrDescriptionView.setText(stringRes)
    }

    override val layoutRes get() = R.layout.message_row_chat_bubble_header_new_competition
    override val viewHolderFactory get() = ViewHolderFactory { view -> RowViewHolderNewCompetitor(view) }

    class RowViewHolderNewCompetitor(view: View) : RowMessageViewHolderBase(view) {
        val qrCodeView: ImageView = view.findViewById(R.id.qrcode) as ImageView
        val qrDescriptionView: TextView = view.findViewById(R.id.qrcode_description) as TextView
    }
}
