/*
 * Shows a message's location attachment as a map with one marker, or as a tappable fallback layout
 * when Play Services is unavailable. The init block inflates the layout and, if services are
 * present, fetches the GoogleMap asynchronously into map, while setUp stores the message.
 * setMapLocation needs both the map and the message, so it is called from both places, and
 * whichever finishes last positions the camera and adds the marker.
 */
package se.elvivel.android.ui.chatview.location

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.databinding.LocationRowLayoutBinding
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.domain.message.Message
import se.elvivel.android.util.extensions.toBitmapDescriptor

class ChatMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {

    /**
     * Koin resolves this on first access, and that first access happens in init during
     * construction.
     */
    val playServicesUtility: PlayServicesUtility by KoinJavaComponent.inject<PlayServicesUtility>(PlayServicesUtility::class.java)

    interface OnMapClickListener {
        fun onMapClick()
    }

    var onMapClickListener: OnMapClickListener? = null

    private val binding: LocationRowLayoutBinding

    var map: GoogleMap? = null
    var message: Message? = null

    private fun setMapLocation(map: GoogleMap?) {
        if (this.message != null && map != null) {
            val message = this.message!!
            // This throws ClassCastException unless the message carries a LocationAttachment, so
            // setUp must only receive location messages.
            val attachment = message.attachment as LocationAttachment
            val mapLoc =
                LatLng(attachment.locationData.latitude, attachment.locationData.longitude)
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    mapLoc, 15f
                )
            )
            // Clearing before adding keeps a single marker when the view is set up again with
            // another message.
            map.clear()
            val markerOptions = MarkerOptions()
            map.addMarker(markerOptions.icon(context.toBitmapDescriptor(R.drawable.pin_map_marker_jj)).position(mapLoc))
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            map.setOnMarkerClickListener(ChatMapClickListener(this))
            map.setOnMapClickListener(ChatMapClickListener(this))
        }
    }

    fun setUp(message: Message) {
        this.message = message
        if (playServicesUtility.isPlayServicesAvailable) {
            setMapLocation(map)
        } else {
            // The fallback listener is attached only here, so taps on the fallback do nothing
            // until setUp runs; onMapClickListener is read at click time and may be null.
            binding.fallbackLayout.setOnClickListener {
                onMapClickListener?.onMapClick()
            }
        }
    }

    init {
        binding = LocationRowLayoutBinding.inflate(LayoutInflater.from(context), this)
        val fallbackLayout = binding.fallbackLayout
        val mapView = binding.map

        if (playServicesUtility.isPlayServicesAvailable) {
            mapView.setVisibleOrGone(true)
            fallbackLayout.setVisibleOrGone(false)
            // The MapView must receive onCreate before getMapAsync is called; passing null means
            // no saved state is restored.
            mapView.onCreate(null)
            mapView.getMapAsync { googleMap: GoogleMap ->
                MapsInitializer.initialize(context)
                map = googleMap
                val mapSettings = googleMap.uiSettings
                if (mapSettings != null) {
                    mapSettings.isMapToolbarEnabled = false
                }
                setMapLocation(googleMap)
            }
        } else {
            mapView.setVisibleOrGone(false)
            fallbackLayout.setVisibleOrGone(true)
        }
    }
}
