/*
 * Builds the view for a group of media attachments. At construction it inflates its layout into
 * this ConstraintLayout and binds the progress circle, thumbnail grid and details box into
 * viewBinding, which is set before construction finishes. The lookups run in that order, and the
 * first missing id is named in a NullPointerException.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentMediaGroupBinding

class AttachmentsMediaGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentMediaGroupBinding

    init {
        viewBinding = run {
            // The layout is attached to this, so the lookups below search this view.
            LayoutInflater.from(context).inflate(R.layout.view_attachment_media_group, this)
            // Id of the view currently looked up, reported if it is missing
            var id = R.id.circle_progress_group
            val progressView = ViewBindings.findChildViewById<ChatCircleProgressView>(this, R.id.circle_progress_group)
            if (progressView != null) {
                id = R.id.images_group_thumbnail
                val gridView = ViewBindings.findChildViewById<GroupedMediaThumbnailGridView>(this, R.id.images_group_thumbnail)
                if (gridView != null) {
                    // Example: with the progress circle and grid found but message_details_imgbox
                    // missing, the error names message_details_imgbox.
                    id = R.id.message_details_imgbox
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(this, R.id.message_details_imgbox)
                    if (detailsBoxView != null) {
                        return@run ViewAttachmentMediaGroupBinding(progressView, gridView, detailsBoxView)
                    }
                }
            }
            val resourceName = resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
