/*
 * Routes taps on a new-group chat header to its owner's listener: kind 0 asks for a retry, and
 * only for admins, while any other kind opens the chat header.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.view.View

class MessageRowHeaderClickListener(
    val owner: MessageRowChatBubbleHeaderNewGroup,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                if (owner.isCurrentUserAdmin) {
                    owner.listener.onRetryClick()
                }
            }
            else -> {
                owner.listener.onChatHeaderClick(owner.chat)
            }
        }
    }
}
