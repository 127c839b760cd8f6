/*
 * Renders a chat event as a row in row_message rather than as a message bubble. The event text is
 * built by formatText from the chat's users and shown as HTML. The icon and the underlined details
 * line appear only for pin and unpin events. Pin, unpin and description-change events make the
 * content container clickable through bindClickableView. The nested RowViewHolderEvent looks up
 * the three event views once, and bindContent only writes to them.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import se.mitarix.utils.setHtmlText
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.EventType
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleEvent(
        listener: OnRowActionListener,
        rowType: MessageRowType,
        message: Message,
        chat: Chat,
        context: Context,
) : MessageRowChatBubble<MessageRowChatBubbleEvent.RowViewHolderEvent>(listener, rowType, message, chat, context) {

    override val viewHolderFactory get() = ViewHolderFactory { RowViewHolderEvent(it) }

    override val layoutRes = R.layout.row_message

    /**
     * Each findViewById runs once, at construction, and the results go into non-null properties. A
     * row layout without one of these ids therefore fails when the holder is created, not during
     * bind.
     */
    class RowViewHolderEvent(view: View) : RowMessageViewHolderBase(view) {
        val description: TextView = view.findViewById(R.id.event_description)
        val icon: ImageView = view.findViewById(R.id.event_icon)
        val details: TextView = view.findViewById<View>(R.id.tv_event_details) as TextView
    }

    override fun bindContent(viewHolderBase: RowMessageViewHolderBase) {

        val viewHolder = (viewHolderBase as RowViewHolderEvent)

        // The formatted text depends on chatData.users, so it reflects the users known at bind
        // time.
        val eventText = message
                .asEvent()
                .formatText(context, chatData.users)
        viewHolder.description.setHtmlText(eventText)

        // Icon and details are set back to GONE on every bind, so only the pin/unpin branch below
        // makes them visible.
        viewHolder.icon.visibility = View.GONE
        viewHolder.details.visibility = View.GONE

        // True for exactly two event types: CONVERSATION_MESSAGE_PINNED and
        // CONVERSATION_MESSAGE_UNPINNED.
        val isEventPinned = message.asEvent().eventType.let { it == EventType.CONVERSATION_MESSAGE_PINNED || it == EventType.CONVERSATION_MESSAGE_UNPINNED }

        viewHolder.contentContainer.apply {
            if (isEventPinned) {
                viewHolder.icon.visibility = View.VISIBLE
                viewHolder.details.visibility = View.VISIBLE

                // A pinned event shows ic_message_pinned; the only other case reaching this point,
                // an unpin, shows ic_message_unpinned.
                if (message.asEvent().eventType == EventType.CONVERSATION_MESSAGE_PINNED) {
                    viewHolder.icon.setImageResource(R.drawable.ic_message_pinned)
                } else {
                    viewHolder.icon.setImageResource(R.drawable.ic_message_unpinned)
                }

                // OR-ing keeps the existing paint flags and adds underline. Binding the same
                // holder again leaves the flag set and unchanged.
                viewHolder.details.paintFlags = viewHolder.details.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                // The label is needed because inside contentContainer.apply an unqualified context would
                // resolve to the view's own context.
                viewHolder.details.text = this@MessageRowChatBubbleEvent.context.getString(R.string.pinned_message_click_to_see)
                // Inside apply, this is contentContainer, so the whole container becomes the click
                // target.
                bindClickableView(this, null)
            } else {
                // Description-change events are clickable but show no icon or details line. All
                // other event types get no click binding here.
                if (message.asEvent().eventType == EventType.CONVERSATION_DESCRIPTION_CHANGED) {
                    bindClickableView(this, null)
                }
            }
        }

    }
}
