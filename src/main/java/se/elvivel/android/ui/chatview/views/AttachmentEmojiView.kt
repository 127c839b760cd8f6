/*
 * Supplies sent and received bindings for an emoji attachment to AttachmentSentReceivedBase. Each
 * factory inflates its layout directly into this view and looks up message_details and then
 * text_message. It returns a binding holding both. A missing view throws a NullPointerException
 * carrying its resource name.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentEmojiReveicedBinding
import se.elvivel.android.databinding.ViewAttachmentEmojiSentBinding

class AttachmentEmojiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AttachmentSentReceivedBase<ViewAttachmentEmojiSentBinding, ViewAttachmentEmojiReveicedBinding>(
    context,
    attrs,
    0,
    0
) {

    override fun createSentBinding(): ViewBinding {
        // Passing this as root with no attachToRoot flag attaches the layout to this. The lookups
        // therefore search this view rather than a returned child.
        LayoutInflater.from(context).inflate(R.layout.view_attachment_emoji_sent, this)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.message_details
        val detailsView = ViewBindings.findChildViewById<MessageDetailsView>(this, R.id.message_details)
        if (detailsView != null) {
            // Example: if message_details is found but text_message is missing, the exception
            // names text_message.
            id = R.id.text_message
            val textView = ViewBindings.findChildViewById<TextMessageTextView>(this, R.id.text_message)
            if (textView != null) {
                return ViewAttachmentEmojiSentBinding(detailsView, textView)
            }
        }
        // Reached only when a lookup returned null; id then holds the id of that lookup.
        val resourceName = resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createReceivedBinding(): ViewBinding {
        // Uses the same ids and order as the sent side; only the layout and the binding class
        // differ.
        LayoutInflater.from(context).inflate(R.layout.view_attachment_emoji_reveiced, this)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.message_details
        val detailsView = ViewBindings.findChildViewById<MessageDetailsView>(this, R.id.message_details)
        if (detailsView != null) {
            id = R.id.text_message
            val textView = ViewBindings.findChildViewById<TextMessageTextView>(this, R.id.text_message)
            if (textView != null) {
                return ViewAttachmentEmojiReveicedBinding(detailsView, textView)
            }
        }
        val resourceName = resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
