/*
 * Supplies a list row for a contact-added event: a plain holder class and a fixed layout. Its
 * bindContent sets nothing beyond the cast, so what the row shows comes from the inflated layout
 * and from any binding done by the MessageRowChatBubble base.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View


import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleNewContactEvent(
    rowActionListener: OnRowActionListener,
    rowType: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context
) : MessageRowChatBubble<MessageRowChatBubbleNewContactEvent.RowViewHolderContactAddedEvent>(
    rowActionListener,
    rowType,
    message,
    chat,
    context
) {

    override val viewHolderFactory: ViewHolderFactory get() =
        ViewHolderFactory { RowViewHolderContactAddedEvent(it) }

    override val layoutRes get() = R.layout.chatview_listrow_contact_added_event

    /**
     * Adds no fields. It exists so the cast in bindContent can check that the holder came from
     * this row's factory.
     */
    class RowViewHolderContactAddedEvent(view: View) : RowMessageViewHolderBase(view)

    override fun bindContent(baseHolder: RowMessageViewHolderBase) {
        /**
         * The cast throws for any other holder type; no view is touched afterwards.
         */
        baseHolder as RowViewHolderContactAddedEvent
    }
}
