/*
 * Opens the in-app location viewer screen for an emitted location.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.ui.chatview.location.ViewLocationActivity

internal class ViewLocationObserver(private val activity: ChatViewActivity):(LocationAttachment.LocationData)->Unit{
    override fun invoke(location: LocationAttachment.LocationData) {
        activity.startActivity(Intent(activity, ViewLocationActivity::class.java).also {
            // The whole location object travels as one extra under this key, so the receiving
            // screen has to read it back under the same key.
            it.putExtra("location_lat_lng", location)
        })
    }
}
