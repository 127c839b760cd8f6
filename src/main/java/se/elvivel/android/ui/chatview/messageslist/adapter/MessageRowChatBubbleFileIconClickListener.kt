/*
 * Routes taps and long presses on a bubble's file icon to the row's action listener, as a reply
 * click or a bubble long click. While the row shows its divider, nothing is routed.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import se.elvivel.android.ui.chatview.views.FileIconView

class MessageRowChatBubbleFileIconClickListener(
    private val messageRow: MessageRowChatBubble<*>,
) : FileIconView.FileIconClickListener {

    override fun onClick() {
        if (!messageRow.showDivider) {
            messageRow.onRowActionListener.onReplyClick(messageRow, messageRow.message)
        }
    }

    override fun onLongClick() {
        if (!messageRow.showDivider) {
            messageRow.onRowActionListener.onBubbleLongClick(messageRow)
        }
    }
}
