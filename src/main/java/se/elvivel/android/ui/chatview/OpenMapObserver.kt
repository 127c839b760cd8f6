/*
 * Opens an emitted location in an external map app through a geo: URI, and falls back to a web map
 * URL when no installed activity can handle that intent. Both URIs are built the same way from the
 * location's latitude and longitude.
 */
package se.elvivel.android.ui.chatview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import java.util.Locale
import se.elvivel.android.domain.attachments.LocationAttachment

internal class OpenMapObserver(private val activity: ChatViewActivity):(LocationAttachment.LocationData)->Unit{
    override fun invoke(location: LocationAttachment.LocationData) {
        try {
            // Locale.ENGLISH keeps the decimal separator a dot; under a comma-decimal locale
            // 59.3293 would print as 59,329300 and break the comma-separated coordinate pair,
            // while %f always gives six decimals.
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        String.format(
                            Locale.ENGLISH, "geo:%f,%f", location.latitude, location.longitude
                        )
                    )
                )
            )
        } catch (e: ActivityNotFoundException) {
            // No app handles geo: URIs, fall back to the web map
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        String.format(
                            Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", location.latitude, location.longitude
                        )
                    )
                )
            )
        }
    }
}
