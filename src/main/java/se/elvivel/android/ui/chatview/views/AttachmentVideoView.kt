/*
 * Builds a video attachment view: at construction it inflates the video layout into this
 * ConstraintLayout and binds the progress circle, thumbnail image and details box into
 * viewBinding. Four ids are checked in order, and the first missing one ends construction with a
 * NullPointerException that names it.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentVideoBinding

class AttachmentVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentVideoBinding

    init {
        viewBinding = run {
            // Passing this as root attaches the layout, so every lookup below searches this view.
            LayoutInflater.from(context).inflate(R.layout.view_attachment_video, this)
            // Id of the view currently looked up, reported if it is missing
            var id = R.id.circle_progress_video
            val progressView = ViewBindings.findChildViewById<ChatCircleProgressView>(this, R.id.circle_progress_video)
            if (progressView != null) {
                id = R.id.message_attachment_image
                val imageView = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.message_attachment_image)
                if (imageView != null) {
                    id = R.id.message_details_imgbox
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(this, R.id.message_details_imgbox)
                    if (detailsBoxView != null) {
                        // play_icon must exist for the binding to be built, but the binding does
                        // not hold it.
                        id = R.id.play_icon
                        if (ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.play_icon) != null) {
                            return@run ViewAttachmentVideoBinding(progressView, imageView, detailsBoxView)
                        }
                    }
                }
            }
            // Reached when any lookup returned null. For example, a missing play_icon after the
            // other three were found reports play_icon.
            val resourceName = resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
