/*
 * Finds a starting point for the location picker and publishes it as a one-shot zoom event. The
 * lookup runs on the IO dispatcher in viewModelScope. It first asks the location provider for a
 * device location, and when that is null it falls back to the center of the user's country at a
 * wider zoom. The activity observes all three event fields and posts to myLocationEnabled and
 * locationPicked itself.
 */
package se.elvivel.android.ui.chatview.location

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.repository.LocationCountriesProvider
import se.elvivel.android.repository.LocationProvider

class ChooseLocationViewModel(private val locationProvider: LocationProvider,
        private val countriesProvider: LocationCountriesProvider) : ViewModel() {
    /**
     * Zoom level paired with the point the camera should center on.
     */
    data class LocationZoom(val zoom: Float, val locationData: LocationAttachment.LocationData)

    val zoomTarget = MutableEventLiveData<LocationZoom>()
    val myLocationEnabled = MutableEventLiveData<Boolean>()
    val locationPicked = MutableEventUnitLiveData()
    var lastLocation: LocationAttachment.LocationData? = null

    fun getLastLocation() {
        viewModelScope.launch(Dispatchers.IO) {
            val latLng = locationProvider.getLocation(15)
            if (latLng != null) {
                lastLocation = latLng
                // A device location gets zoom 15, while the country fallback below uses 5 to show
                // a much wider area.
                zoomTarget.postEvent(LocationZoom(15f, latLng))
            } else {
                // If the country lookup also returns null, no event is posted and the map keeps
                // its initial camera.
                countriesProvider.getUsersLocation()
                        ?.let {
                            val ll = LocationAttachment.LocationData(it.centerLat.toDouble(),
                                    it.centerLng.toDouble())
                            lastLocation = ll
                            zoomTarget.postEvent(LocationZoom(5f, ll))
                        }
            }
        }
    }
}
