/*
 * Builds a location attachment: at construction it inflates the location layout as a child of this
 * LinearLayout and binds the map view and details box into viewBinding. map_card must also be
 * present, though the binding does not keep it. A missing view throws a NullPointerException that
 * names it.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentLocationBinding
import se.elvivel.android.ui.chatview.location.ChatMapView

class AttachmentLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0, 0) {

    val viewBinding: ViewAttachmentLocationBinding

    init {
        viewBinding = run {
            // attachToRoot is false, so the layout root is returned; it is added by hand and then
            // searched.
            val view = LayoutInflater.from(context).inflate(R.layout.view_attachment_location, this, false)
            addView(view)
            // Id of the view currently looked up, reported if it is missing
            var id = R.id.map_card
            if (ViewBindings.findChildViewById<CardView>(view, R.id.map_card) != null) {
                id = R.id.chat_map_view
                val mapView = ViewBindings.findChildViewById<ChatMapView>(view, R.id.chat_map_view)
                if (mapView != null) {
                    id = R.id.message_details_imgbox
                    val detailsBoxView = ViewBindings.findChildViewById<ImageDetailsBoxView>(view, R.id.message_details_imgbox)
                    if (detailsBoxView != null) {
                        // Requires the layout root to be a ConstraintLayout; otherwise a
                        // ClassCastException is thrown even after all three lookups succeeded.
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
