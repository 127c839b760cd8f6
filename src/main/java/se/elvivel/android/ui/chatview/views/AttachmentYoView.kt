/*
 * Supplies sent and received bindings for a yo attachment to AttachmentSentReceivedBase. Each
 * binding holds a single view: an image in the sent layout and a text view in the received one.
 * Each factory inflates its layout into this view and throws a NullPointerException naming the id
 * if that view is absent.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentYoReceivedBinding
import se.elvivel.android.databinding.ViewAttachmentYoSentBinding

class AttachmentYoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AttachmentSentReceivedBase<ViewAttachmentYoSentBinding, ViewAttachmentYoReceivedBinding>(
    context,
    attrs,
    0,
    0
) {

    override fun createSentBinding(): ViewBinding {
        LayoutInflater.from(context).inflate(R.layout.view_attachment_yo_sent, this)
        // Only one view is needed, so the id is passed straight to the error instead of being
        // tracked in a variable.
        val imageView = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.yo_sent_image)
        if (imageView == null) {
            val resourceName = resources.getResourceName(R.id.yo_sent_image)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        return ViewAttachmentYoSentBinding(imageView)
    }

    override fun createReceivedBinding(): ViewBinding {
        LayoutInflater.from(context).inflate(R.layout.view_attachment_yo_received, this)
        // The received side looks for a text view under a different id, yo_received_text, not an
        // image.
        val textView = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.yo_received_text)
        if (textView == null) {
            val resourceName = resources.getResourceName(R.id.yo_received_text)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        return ViewAttachmentYoReceivedBinding(textView)
    }
}
