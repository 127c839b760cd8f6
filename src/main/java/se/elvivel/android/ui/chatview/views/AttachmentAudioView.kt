/*
 * Supplies the sent and received bindings for an audio attachment to AttachmentSentReceivedBase,
 * which calls each factory lazily on first access. Both factories inflate their own layout as a
 * child of this view and require the same two ids, attachment_audio_details and
 * audio_adapter_view. They differ only in the layout and in the player type expected under
 * audio_adapter_view. A missing view throws a NullPointerException that names it.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewAttachmentAudioReceivedBinding
import se.elvivel.android.databinding.ViewAttachmentAudioSentBinding

class AttachmentAudioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AttachmentSentReceivedBase<ViewAttachmentAudioSentBinding, ViewAttachmentAudioReceivedBinding>(
    context,
    attrs,
    0,
    0
) {

    override fun createSentBinding(): ViewBinding {
        // attachToRoot is false, so the layout root is returned rather than this. addView is
        // needed to show it, and the searches run inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_attachment_audio_sent, this, false)
        addView(view)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.attachment_audio_details
        val detailsView = ViewBindings.findChildViewById<AttachmentAudioDetailsView>(view, R.id.attachment_audio_details)
        if (detailsView != null) {
            // Example: if attachment_audio_details exists but audio_adapter_view does not, id now
            // holds audio_adapter_view, so that is the name in the exception.
            id = R.id.audio_adapter_view
            val sent = ViewBindings.findChildViewById<AudioAdapterViewSent>(view, R.id.audio_adapter_view)
            if (sent != null) {
                // Requires the layout root to be a LinearLayout; any other root throws
                // ClassCastException even though both lookups succeeded.
                view as LinearLayout
                return ViewAttachmentAudioSentBinding(detailsView, sent)
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createReceivedBinding(): ViewBinding {
        // Mirrors createSentBinding, except that the view under audio_adapter_view is taken as an
        // AudioAdapterViewReceived.
        val view = LayoutInflater.from(context).inflate(R.layout.view_attachment_audio_received, this, false)
        addView(view)
        // Id of the view currently looked up, reported if it is missing
        var id = R.id.attachment_audio_details
        val detailsView = ViewBindings.findChildViewById<AttachmentAudioDetailsView>(view, R.id.attachment_audio_details)
        if (detailsView != null) {
            id = R.id.audio_adapter_view
            val received = ViewBindings.findChildViewById<AudioAdapterViewReceived>(view, R.id.audio_adapter_view)
            if (received != null) {
                view as LinearLayout
                return ViewAttachmentAudioReceivedBinding(detailsView, received)
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
