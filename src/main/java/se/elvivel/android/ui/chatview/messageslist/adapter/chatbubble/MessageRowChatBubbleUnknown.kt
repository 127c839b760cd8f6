/*
 * Binds a row for a message whose attachment is an UnknownAttachment. When the attachment has a
 * url, the description shows it as HTML with tappable links. The link view is then shown with the
 * unsupported_message_link text. Without a url, the link view is hidden and given the
 * unsupported_message text. Both format strings receive the app's package name and app name as
 * their two arguments.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import se.elvivel.android.R
import se.mitarix.utils.setHtmlText
import se.elvivel.android.domain.attachments.UnknownAttachment
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubbleUnknown(
    onRowActionListener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context
) :
        MessageRowChatBubble<MessageRowChatBubbleUnknown.RowViewHolderUnknown>(onRowActionListener, type, message, chat,
                context) {

    override fun bindContent(viewHolder: RowMessageViewHolderBase) {
        viewHolder as RowViewHolderUnknown
        // The context is taken from the row's layout view, not from the context passed to the
        // constructor.
        val context = viewHolder.layout.context
        val linkMovementMethod = LinkMovementMethod.getInstance()
        // Set before the branch, so eventLink handles link taps whichever text it receives.
        viewHolder.eventLink.movementMethod = linkMovementMethod
        // Throws if the attachment is null or not an UnknownAttachment.
        val url = (this.message.attachment as UnknownAttachment).url
        if (url != null) {
            viewHolder.eventDescription.let {
                it.setHtmlText(url)
                it.movementMethod = LinkMovementMethod.getInstance()
            }
            // Made visible explicitly because the else branch may have hidden it on an earlier
            // bind of this holder.
            viewHolder.eventLink.visibility = View.VISIBLE
            viewHolder.eventLink.setHtmlText(
                String.format(context.getString(R.string.unsupported_message_link),
                    context.packageName, context.getString(R.string.app_name))
            )
        } else {
            // The text is still replaced while the view is GONE, so the view never keeps the
            // link-variant text from an earlier bind.
            viewHolder.eventLink.visibility = View.GONE
            viewHolder.eventLink.setHtmlText(String.format(context.getString(R.string.unsupported_message),
                context.packageName, context.getString(R.string.app_name)))
        }
    }

    override val viewHolderFactory get() = ViewHolderFactory {
        RowViewHolderUnknown(
                it
        )
    }

    override val layoutRes get() = R.layout.chatview_listrow_event

    /**
     * Each lookup assigns to a non-null type, so a missing id in chatview_listrow_event throws
     * during construction.
     */
    class RowViewHolderUnknown(view: View) : RowMessageViewHolderBase(view) {
        val layout: ConstraintLayout = view.findViewById(R.id.layout)
        val eventDescription: TextView = view.findViewById(R.id.event_description)
        val eventLink: TextView = view.findViewById(R.id.event_link)
    }
}
