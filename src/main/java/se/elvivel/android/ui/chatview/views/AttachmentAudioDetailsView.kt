/*
 * Builds the details row of an audio attachment: at construction it inflates the audio-details
 * layout as the single child of this LinearLayout and binds its description text, title text and
 * cover image into viewBinding. A missing view stops construction with a NullPointerException that
 * names the first absent id.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.imageview.ShapeableImageView
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentAudioDetailsBinding

class AttachmentAudioDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentAudioDetailsBinding

    init {
        viewBinding = run {
            // attachToRoot is false, so inflate returns the layout's own root rather than this.
            // The root is then added explicitly, and the lookups search inside it.
            val view = LayoutInflater.from(context).inflate(R.layout.view_attachment_audio_details, this, false)
            addView(view)
            // Id of the view currently looked up, reported if it is missing
            var id = R.id.audio_description
            val firstTextView = ViewBindings.findChildViewById<TextView>(view, R.id.audio_description)
            if (firstTextView != null) {
                // The cast only checks that the layout root is a ConstraintLayout. Any other root
                // throws ClassCastException before the title lookup runs.
                view as ConstraintLayout
                id = R.id.audio_title
                val secondTextView = ViewBindings.findChildViewById<TextView>(view, R.id.audio_title)
                if (secondTextView != null) {
                    id = R.id.cover_image
                    val imageView = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.cover_image)
                    if (imageView != null) {
                        return@run ViewAttachmentAudioDetailsBinding(firstTextView, secondTextView, imageView)
                    }
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
