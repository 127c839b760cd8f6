/*
 * Forwards both map clicks and marker clicks of a ChatMapView to its optional onMapClickListener,
 * so the two behave the same; nothing happens while that listener is null.
 */
package se.elvivel.android.ui.chatview.location

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/**
 * Listener triggered on map and marker clicks of a [ChatMapView].
 */
class ChatMapClickListener(private val mapView: ChatMapView) : GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapClickListener {

    override fun onMapClick(latLng: LatLng) {
        mapView.onMapClickListener?.onMapClick()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        mapView.onMapClickListener?.onMapClick()
        // Returning true consumes the marker click, which suppresses the map's default camera move
        // and info window.
        return true
    }
}
