package se.elvivel.android.ui.chatview.location

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.elvivel.android.domain.attachments.LocationAttachment

/**
 * Keeps the shown location and the events the activity renders on the map.
 */
class ViewLocationViewModel : ViewModel() {

    /**
     * Set by the activity from its intent. Reading it earlier throws.
     */
    lateinit var location: LocationAttachment.LocationData
    val currentLocation = MutableLiveData<Location>()
    val myLocationEnabled = MutableLiveData<Boolean>()
    val locationMarker = MutableLiveData<LocationAttachment.LocationData>()
    val openInMaps = MutableLiveData<LocationAttachment.LocationData>()

}
