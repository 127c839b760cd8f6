/*
 * Routes a tap on a message row to one listener callback picked by actionType: 0 avatar, 1
 * message, 2 long click, 3 mention, and any other value resends the parent message.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.view.View
import se.elvivel.android.report.ExceptionReporter

class MessageRowActionClickListener(private val row: MessageRowChatBubble<*>,
                                    private val actionType: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionType) {
            // A row without a user ignores avatar taps.
            0 -> row.user?.let { user ->
                row.onRowActionListener.onRowAvatarClick(row, user)
            }
            1 -> row.onRowActionListener.onMessageClick(row.message)
            2 -> row.onRowActionListener.onBubbleLongClick(row)
            3 -> {
                row.message.let { message ->
                    if (message.messageIds.localId == null) {
                        ExceptionReporter.recordMessage(message.toDebugString())
                        return@let
                    }
                    row.onRowActionListener.onMentionClick(message.comments!!.chatId, message.messageIds.localId!!)
                }
            }
            else -> {
                row.onRowActionListener.onMessageResend(row.message.parentMessage!!)
            }
        }
    }
}
