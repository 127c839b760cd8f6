/*
 * Handles taps on a message bubble's details area: it calls the row listener's onReplyClick, then
 * syncs the row's isFirstUnread flag with the delivery counter and redraws that counter. clickType
 * picks the variant.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.view.View
import se.elvivel.android.ui.chatview.views.MessageDetailsView

class MessageDetailsToggleClickListener(private val row: MessageRowChatBubble<*>,
                                        private val detailsView: MessageDetailsView?,
                                        private val clickType: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (clickType) {
            // Type 0 forwards only messages still marked not sent; any other type always forwards.
            0 -> {
                row.message.let { message ->
                    if (message.isNotSent) {
                        row.onRowActionListener.onReplyClick(row, message)
                    }
                }
                detailsView?.let { detailsView ->
                    row.isFirstUnread = detailsView.dlrView?.counterVisible == true
                    detailsView.updateDlrCounter(!row.isFirstUnread)
                }
            }
            else -> {
                row.onRowActionListener.onReplyClick(row, this.row.message)
                detailsView?.let { detailsView ->
                    row.isFirstUnread = detailsView.dlrView?.counterVisible == true
                    detailsView.updateDlrCounter(!row.isFirstUnread)
                }
            }
        }
    }
}
