package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.databinding.ViewAttachmentVideoBinding

class AttachmentVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentVideoBinding

    init {
        viewBinding = run {
            // Inflates into this view during init. A missing view among the four lookups fails
            // construction with NullPointerException, naming the first one not found.
            LayoutInflater.from(context).inflate(2131558900, this)
            // Id of the view currently looked up, reported if it is missing
            var id = 2131362136
            val progressView = ViewBindings.findChildViewById<ChatCircleProgressView>(this, 2131362136)
            if (progressView != null) {
                id = 2131362773
                val imageView = ViewBindings.findChildViewById<AppCompatImageView>(this, 2131362773)
                if (imageView != null) {
                    id = 2131362779
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(this, 2131362779)
                    if (detailsBoxView != null) {
                        id = 2131362967
                        // This view must exist, but it is only checked and not passed to the
                        // binding.
                        if (ViewBindings.findChildViewById<AppCompatImageView>(this, 2131362967) != null) {
                            return@run ViewAttachmentVideoBinding(progressView, imageView, detailsBoxView)
                        }
                    }
                }
            }
            val resourceName = resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
