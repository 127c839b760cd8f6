/*
 * Shows one shared location on a Google map, marks it, optionally shows the user's own position
 * and can open the place in an external maps app. onCreate reads the location from the intent into
 * the view model and subscribes observers to the view model's event streams. onMapReady then
 * stores the map and posts the events those observers act on. Every change to the map goes through
 * those streams, and the map events posted here come from onMapReady or later.
 */
package se.elvivel.android.ui.chatview.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityViewLocationBinding
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.util.extensions.toBitmapDescriptor
import java.util.Locale

class ViewLocationActivity : AppCompatActivity(), OnMapReadyCallback {

    lateinit var binding: ActivityViewLocationBinding
    private val viewModel by viewModel<ViewLocationViewModel>()
    /**
     * Set in onMapReady. The observers below read it, so the events they handle must not arrive
     * before the map is ready.
     */
    private lateinit var map: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityViewLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
            .getMapAsync(this)
        // Opens the shown location in an external maps app
        binding.button.setOnClickListener {
            // Routed through the openInMaps event rather than launched here, so one observer
            // builds the intent.
            viewModel.openInMaps.postEvent(viewModel.location)
        }

        // The extra is required: a missing key or a value of another type throws here. onMapReady
        // posts this value as the marker, so it must be set before the map is ready.
        viewModel.location = intent.extras!!.getSerializable("location_lat_lng")!!
            as LocationAttachment.LocationData
        viewModel.currentLocation.observe(this, EventObserver { location ->
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        location.latitude,
                        location.longitude
                    ), 15f
                )
            )
        })
        // The my-location layer and its button are toggled together; true is posted only after the
        // fine location permission is known to be granted.
        viewModel.myLocationEnabled.observe(this, EventObserver { enabled ->
            map.isMyLocationEnabled = enabled
            map.uiSettings.isMyLocationButtonEnabled = enabled
        })
        // Centres the camera at zoom 15 on the point and adds one marker per event.
        viewModel.locationMarker.observe(this, EventObserver { locationData ->
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        locationData.latitude,
                        locationData.longitude
                    ), 15f
                )
            )
            map.addMarker(
                MarkerOptions()
                    .icon(toBitmapDescriptor(R.drawable.ic_marker))
                    .position(LatLng(locationData.latitude, locationData.longitude))
            )
        })
        // Locale.ENGLISH keeps a decimal point in %f whatever the device locale: latitude 59.33
        // and longitude 18.07 give daddr=59.330000,18.070000.
        viewModel.openInMaps.observe(this, EventObserver { locationData: LocationAttachment.LocationData ->
            val uri = String.format(
                Locale.ENGLISH,
                "http://maps.google.com/maps?daddr=%f,%f",
                locationData.latitude,
                locationData.longitude
            )
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            // Targets the Google Maps app first. If that app is not installed,
            // ActivityNotFoundException is thrown and the same Uri is launched without a package,
            // so any app that handles it can open it.
            intent.setPackage("com.google.android.apps.maps")

            try {
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            }
        })
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.uiSettings.isMapToolbarEnabled = true
        map.uiSettings.isZoomControlsEnabled = true
        // The layer starts off and is switched on only once the permission check below passes.
        viewModel.myLocationEnabled.postEvent(false)
        viewModel.locationMarker.postEvent(viewModel.location)
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel.myLocationEnabled.postEvent(true)
        } else {
            // Request code 15 must match the check in onRequestPermissionsResult, which enables
            // the layer if the user grants access.
            ActivityCompat.requestPermissions(
                this, arrayOf(ACCESS_FINE_LOCATION),
                15
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read, since one permission is requested. An empty array, as on
        // a cancelled request, leaves the layer off.
        if (requestCode == 15 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        ) {
            viewModel.myLocationEnabled.postEvent(true)
        }
    }

    companion object
}
