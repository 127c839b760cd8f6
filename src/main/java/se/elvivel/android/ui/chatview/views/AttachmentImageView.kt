package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.databinding.ViewAttachmentImageBothBinding

class AttachmentImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentImageBothBinding

    init {
        viewBinding = run {
            // Inflates directly into this ConstraintLayout, so the layout's top-level views become
            // its children. This runs in init, so a missing view fails construction with
            // NullPointerException.
            LayoutInflater.from(context).inflate(2131558894, this)
            // Id of the view currently looked up, reported if it is missing
            var id = 2131362134
            val progressView = ViewBindings.findChildViewById<ChatCircleProgressView>(this, 2131362134)
            if (progressView != null) {
                id = 2131362773
                val imageView = ViewBindings.findChildViewById<AppCompatImageView>(this, 2131362773)
                if (imageView != null) {
                    id = 2131362779
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(this, 2131362779)
                    if (detailsBoxView != null) {
                        return@run ViewAttachmentImageBothBinding(progressView, imageView, detailsBoxView)
                    }
                }
            }
            // Reports the id of the first lookup that returned null; the later ones are never
            // tried.
            val resourceName = resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
