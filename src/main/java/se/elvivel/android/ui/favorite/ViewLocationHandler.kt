/*
 * Opens the app's own ViewLocationActivity for a location.
 */
package se.elvivel.android.ui.favorite

import android.content.Intent
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.ui.chatview.location.ViewLocationActivity

internal class ViewLocationHandler(private val fragment: BaseMessageListFragment) : (LocationAttachment.LocationData) -> Unit {
    override fun invoke(locationData: LocationAttachment.LocationData) {
        val intent = Intent(fragment.requireContext(), ViewLocationActivity::class.java)
        // The whole LocationData goes in as the location_lat_lng extra, so the receiving activity
        // reads it back under that key.
        intent.putExtra("location_lat_lng", locationData)
        fragment.startActivity(intent)
    }
}
