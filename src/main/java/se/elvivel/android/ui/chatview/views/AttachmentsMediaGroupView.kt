package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.databinding.ViewAttachmentMediaGroupBinding

class AttachmentsMediaGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentMediaGroupBinding

    init {
        viewBinding = run {
            // Inflated straight into this view during init. The progress view, grid and details
            // box must all be present, or construction fails with NullPointerException.
            LayoutInflater.from(context).inflate(2131558897, this)
            // Id of the view currently looked up, reported if it is missing
            var id = 2131362130
            val progressView = ViewBindings.findChildViewById<ChatCircleProgressView>(this, 2131362130)
            if (progressView != null) {
                id = 2131362568
                val gridView = ViewBindings.findChildViewById<GroupedMediaThumbnailGridView>(this, 2131362568)
                if (gridView != null) {
                    id = 2131362779
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(this, 2131362779)
                    if (detailsBoxView != null) {
                        return@run ViewAttachmentMediaGroupBinding(progressView, gridView, detailsBoxView)
                    }
                }
            }
            // Names the first id whose lookup returned null. getResourceName throws
            // Resources.NotFoundException instead if that id has no resource.
            val resourceName = resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
