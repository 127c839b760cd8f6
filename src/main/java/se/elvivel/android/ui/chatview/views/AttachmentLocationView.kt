package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.databinding.ViewAttachmentLocationBinding
import se.elvivel.android.ui.chatview.location.ChatMapView

class AttachmentLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentLocationBinding

    init {
        viewBinding = run {
            // Inflated unattached and then added, so the lookups search under the inflated root
            // only.
            val view = LayoutInflater.from(context).inflate(2131558896, this, false)
            addView(view)
            // Id of the view currently looked up, reported if it is missing
            var id = 2131362676
            // The CardView is only checked for presence and is not kept in the binding, but the
            // layout must still contain it.
            if (ViewBindings.findChildViewById<CardView>(view, 2131362676) != null) {
                id = 2131362677
                val mapView = ViewBindings.findChildViewById<ChatMapView>(view, 2131362677)
                if (mapView != null) {
                    id = 2131362779
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(view, 2131362779)
                    if (detailsBoxView != null) {
                        // The layout root must be a ConstraintLayout, else ClassCastException.
                        view as ConstraintLayout
                        return@run ViewAttachmentLocationBinding(mapView, detailsBoxView)
                    }
                }
            }
            val message = "Missing required view with ID: " + view.resources.getResourceName(id)
            throw NullPointerException(message)
        }
    }
}
