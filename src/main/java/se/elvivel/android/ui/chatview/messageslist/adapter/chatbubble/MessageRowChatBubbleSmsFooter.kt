/*
 * Defines a footer row whose row type, message and chat come from the caller, with message and
 * chat allowed to be null. It binds nothing: bindContent only checks the holder type, so the row
 * shows its layout exactly as inflated.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.view.View


import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleSmsFooter(
    rowType: MessageRowType,
    message: Message?,
    chat: Chat?
) : MessageRow<MessageRowChatBubbleSmsFooter.RowViewHolderSmsFooter>(
    rowType, message, chat
) {

    override val viewHolderFactory: ViewHolderFactory get() =
        ViewHolderFactory { RowViewHolderSmsFooter(it) }

    override val layoutRes get() = R.layout.chatview_listrow_sms_footer

    /**
     * Has no fields; it only gives bindContent a type to cast to, and that cast throws for any
     * other holder.
     */
    class RowViewHolderSmsFooter(view: View) : RowMessageViewHolderBase(view)

    override fun bindContent(baseHolder: RowMessageViewHolderBase) {
        baseHolder as RowViewHolderSmsFooter
    }
}
