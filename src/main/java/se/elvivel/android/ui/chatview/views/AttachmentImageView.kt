/*
 * Builds one image attachment view for both directions. At construction it inflates a single
 * shared layout into this ConstraintLayout and binds its progress circle, image and details box
 * into viewBinding. The three lookups run in order, and construction fails with a
 * NullPointerException naming the first missing id.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentImageBothBinding

class AttachmentImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentImageBothBinding

    init {
        viewBinding = run {
            // Inflating with this as root attaches the layout, so the later lookups search this
            // view.
            LayoutInflater.from(context).inflate(R.layout.view_attachment_image_both, this)
            // Id of the view currently looked up, reported if it is missing
            var id = R.id.circle_progress_image
            val progressView = ViewBindings.findChildViewById<ChatCircleProgressView>(this, R.id.circle_progress_image)
            if (progressView != null) {
                id = R.id.message_attachment_image
                val imageView = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.message_attachment_image)
                if (imageView != null) {
                    // Example: if the progress circle and image are found but
                    // message_details_imgbox is absent, the exception reports
                    // message_details_imgbox.
                    id = R.id.message_details_imgbox
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(this, R.id.message_details_imgbox)
                    if (detailsBoxView != null) {
                        return@run ViewAttachmentImageBothBinding(progressView, imageView, detailsBoxView)
                    }
                }
            }
            val resourceName = resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
