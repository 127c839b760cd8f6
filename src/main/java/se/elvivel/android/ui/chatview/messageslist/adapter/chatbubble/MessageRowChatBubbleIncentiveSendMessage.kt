/*
 * Builds a list row that shows a greeting prompt to the other participants only while the chat has
 * no messages, and hides its content otherwise. The row carries no message and a fixed row type.
 * The holder comes from viewHolderFactory and the layout from layoutRes. bindContent picks one
 * string resource by how many other users there are and fills it with their names.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import android.widget.TextView


import se.elvivel.android.R

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleIncentiveSendMessage(val context: Context, override val chat: Chat) :
    MessageRow<MessageRowChatBubbleIncentiveSendMessage.RowViewHolderIncentiveSendMessage>(
        MessageRowType(5), null, chat
    ) {

    override val viewHolderFactory: ViewHolderFactory get() =
        ViewHolderFactory { RowViewHolderIncentiveSendMessage(it) }

    override val layoutRes get() = R.layout.chatview_listrow_incentive_send_message

    class RowViewHolderIncentiveSendMessage(view: View) : RowMessageViewHolderBase(view) {
        val textView: TextView = view.findViewById(R.id.text)
    }

    override fun bindContent(baseHolder: RowMessageViewHolderBase) {
        // The cast throws a ClassCastException if a holder built by another row's factory is
        // passed in.
        baseHolder as RowViewHolderIncentiveSendMessage
        val intendedMessageCount = chat.messageCount
        // A non-zero count goes to the outer else and hides the container, so the greeting can
        // appear only in an empty chat.
        if (intendedMessageCount == 0) {
            val users = chat.users.usersNotCurrent
            val otherUserCount = users.size
            val textView = baseHolder.textView

            // The text is chosen by the number of users other than the current one. For example,
            // two others fill say_hi_2 with the display names of users[0] and users[1]. Three or
            // more use the single string from joinUsernames(80, 3), and zero falls through to
            // else.
            when {
                otherUserCount >= 3 -> {
                    val names = chat.users.joinUsernames(80, 3)
                    textView.text = String.format(
                        // say_hi_3
                        context.getString(R.string.say_hi_3),
                        names
                    )
                }
                otherUserCount == 2 -> {
                    textView.text = String.format(
                        // say_hi_2
                        context.getString(R.string.say_hi_2),
                        users[0].getDisplayName(),
                        users[1].getDisplayName()
                    )
                }
                otherUserCount == 1 -> {
                    textView.text = String.format(
                        // say_hi_1
                        context.getString(R.string.say_hi_1),
                        users[0].getDisplayName()
                    )
                }
                else -> {
                    // contentContainer is forced non-null, so the layout must supply it or binding
                    // throws.
                    baseHolder.contentContainer!!.visibility = View.GONE
                }
            }
        } else {
            baseHolder.contentContainer!!.visibility = View.GONE
        }
    }
}
