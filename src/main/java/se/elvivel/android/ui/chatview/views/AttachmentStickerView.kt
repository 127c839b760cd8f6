/*
 * Supplies sent and received bindings for a sticker attachment to AttachmentSentReceivedBase. Each
 * factory inflates its layout into this view, finds attachment_sticker and then message_details,
 * and wraps both in the matching binding class. If either is missing, the method throws a
 * NullPointerException carrying the resource name of the first one not found.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentStickerReveicedBinding
import se.elvivel.android.databinding.ViewAttachmentStickerSentBinding

class AttachmentStickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    AttachmentSentReceivedBase<ViewAttachmentStickerSentBinding, ViewAttachmentStickerReveicedBinding>(
        context,
        attrs,
        0,
        0
    ) {

    override fun createSentBinding(): ViewBinding {
        // The layout is attached to this, so the lookups search this view's children rather than a
        // separate root.
        LayoutInflater.from(context).inflate(R.layout.view_attachment_sticker_sent, this)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.attachment_sticker
        val imageView = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.attachment_sticker)
        if (imageView != null) {
            // Example: with attachment_sticker present and message_details missing, id holds
            // message_details when the exception is built.
            id = R.id.message_details
            val detailsView = ViewBindings.findChildViewById<MessageDetailsView>(this, R.id.message_details)
            if (detailsView != null) {
                return ViewAttachmentStickerSentBinding(imageView, detailsView)
            }
        }
        val resourceName = resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createReceivedBinding(): ViewBinding {
        // Uses the same ids and order as createSentBinding; only the received layout and binding
        // class differ.
        LayoutInflater.from(context).inflate(R.layout.view_attachment_sticker_reveiced, this)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.attachment_sticker
        val imageView = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.attachment_sticker)
        if (imageView != null) {
            id = R.id.message_details
            val detailsView = ViewBindings.findChildViewById<MessageDetailsView>(this, R.id.message_details)
            if (detailsView != null) {
                return ViewAttachmentStickerReveicedBinding(imageView, detailsView)
            }
        }
        val resourceName = resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
