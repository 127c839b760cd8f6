/*
 * Hands a location to an external app by building a geo:latitude,longitude URI and viewing it.
 */
package se.elvivel.android.ui.favorite

import android.content.Intent
import android.net.Uri
import java.util.Locale
import se.elvivel.android.domain.attachments.LocationAttachment

internal class OpenMapHandler(private val fragment: BaseMessageListFragment) : (LocationAttachment.LocationData) -> Unit {
    override fun invoke(locationData: LocationAttachment.LocationData) {
        // Locale.ENGLISH keeps a dot as the decimal separator, so with %f a latitude of 59.33
        // becomes 59.330000.
        val geoString = String.format(
            Locale.ENGLISH,
            "geo:%f,%f",
            locationData.latitude,
            locationData.longitude
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geoString))
        fragment.startActivity(intent)
    }
}
