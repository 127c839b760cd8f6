/*
 * Holds the location being shown and the one-shot event streams the activity posts to and observes
 * in order to move the camera, toggle the my-location layer, add the marker and launch maps.
 */
package se.elvivel.android.ui.chatview.location

import android.location.Location
import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.domain.attachments.LocationAttachment

class ViewLocationViewModel : ViewModel() {

    lateinit var location: LocationAttachment.LocationData
    val currentLocation = MutableEventLiveData<Location>()
    val myLocationEnabled = MutableEventLiveData<Boolean>()
    val locationMarker = MutableEventLiveData<LocationAttachment.LocationData>()
    val openInMaps = MutableEventLiveData<LocationAttachment.LocationData>()

}
