/*
 * Supplies sent and received bindings for a file attachment to AttachmentSentReceivedBase. Each
 * factory inflates its layout straight into this view and then requires three views in a fixed
 * order: the file_details text, file_icon and the file_name text. The binding is built only when
 * all three are present. The first absent id, in that order, is named in the NullPointerException.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentFileReceivedBinding
import se.elvivel.android.databinding.ViewAttachmentFileSentBinding

class AttachmentFileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    AttachmentSentReceivedBase<ViewAttachmentFileSentBinding, ViewAttachmentFileReceivedBinding>(
        context,
        attrs,
        0,
        0
    ) {

    override fun createSentBinding(): ViewBinding {
        // Attaches the inflated layout to this, so the lookups below search this view's children.
        LayoutInflater.from(context).inflate(R.layout.view_attachment_file_sent, this)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.file_details
        val firstTextView = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.file_details)
        if (firstTextView != null) {
            // id is advanced before each lookup so the error names the view that failed. For
            // example, a missing file_icon reports file_icon, not file_details.
            id = R.id.file_icon
            val iconView = ViewBindings.findChildViewById<FileIconView>(this, R.id.file_icon)
            if (iconView != null) {
                id = R.id.file_name
                val secondTextView = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.file_name)
                if (secondTextView != null) {
                    return ViewAttachmentFileSentBinding(firstTextView, iconView, secondTextView)
                }
            }
        }
        // Reached only when one of the three lookups returned null; id then holds that lookup's
        // id.
        val resourceName = resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createReceivedBinding(): ViewBinding {
        // Uses the same three ids and order as createSentBinding, read from the received layout
        // into the received binding class.
        LayoutInflater.from(context).inflate(R.layout.view_attachment_file_received, this)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.file_details
        val firstTextView = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.file_details)
        if (firstTextView != null) {
            id = R.id.file_icon
            val iconView = ViewBindings.findChildViewById<FileIconView>(this, R.id.file_icon)
            if (iconView != null) {
                id = R.id.file_name
                val secondTextView = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.file_name)
                if (secondTextView != null) {
                    return ViewAttachmentFileReceivedBinding(firstTextView, iconView, secondTextView)
                }
            }
        }
        val resourceName = resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
