/*
 * Renders a header row in the message list that shows the message's display time as a relative
 * date string. The base class builds the holder through viewHolderFactory from layoutRes.
 * bindContent then fills the holder's single TextView using this row's context.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import android.widget.TextView
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleTimeHeader(
        onRowActionListener: OnRowActionListener,
        type: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context
) :
    MessageRowChatBubble<MessageRowChatBubbleTimeHeader.RowViewHolderTimeHeader>(
            onRowActionListener,
            type,
            message,
            chat, context
    ) {

    /**
     * The only bound content is message.getDisplayTime(), formatted with this row's context.
     */
    override fun bindContent(viewHolder: RowMessageViewHolderBase) {
        // Throws ClassCastException if the holder was not created by this class's factory.
        viewHolder as RowViewHolderTimeHeader
        viewHolder.timeText.text = message.getDisplayTime().formatRelativeDateTime(context)
    }

    /**
     * Each read of this getter builds a new factory that wraps the inflated view in
     * RowViewHolderTimeHeader.
     */
    override val viewHolderFactory get() = ViewHolderFactory {
        RowViewHolderTimeHeader(
                it
        )
    }

    /**
     * This layout must provide the R.id.text view that RowViewHolderTimeHeader looks up.
     */
    override val layoutRes get() = R.layout.chatview_listrow_time_header

    /**
     * The view lookup happens once when the holder is constructed, so each bind only sets text.
     */
    class RowViewHolderTimeHeader(view: View) : RowMessageViewHolderBase(view) {
        /**
         * If the layout lacks that view, findViewById returns
         * null and the non-null TextView property throws during construction.
         */
        val timeText: TextView = view.findViewById(R.id.text)
    }
}
