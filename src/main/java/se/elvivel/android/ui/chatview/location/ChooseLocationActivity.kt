/*
 * Shows a map where the user pans the camera to a spot and confirms it, returning the camera's
 * center coordinates as the activity result. The map arrives asynchronously in onMapReady, which
 * stores it and then starts the view model's location lookup. The view model answers through event
 * LiveData, and the observers registered in onCreate turn those events into camera moves and
 * my-location toggling. Those observers use the lateinit map field, so it must be set by
 * onMapReady before they run. Callers launch the screen and read the result through the
 * PickLocation contract, which reads the "location_picked" extra written on confirm.
 */
package se.elvivel.android.ui.chatview.location

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.dpToPx
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityChooseLocationBinding
import se.elvivel.android.domain.attachments.LocationAttachment

class ChooseLocationActivity : AppCompatActivity(), OnMapReadyCallback {
    private val viewModel by viewModel<ChooseLocationViewModel>()
    private lateinit var map: GoogleMap
    private lateinit var binding: ActivityChooseLocationBinding
    private val interpolator = OvershootInterpolator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            ActivityChooseLocationBinding.inflate(layoutInflater).also { setContentView(it.root) }

        val fragment =
            supportFragmentManager.findFragmentById(R.id.choose_location_map) as SupportMapFragment
        fragment.getMapAsync(this)

        // The click only posts an event; the result is built in the locationPicked observer below,
        // so the picked point is wherever the camera is centered at that moment.
        binding.pickLocation.setOnClickListener {
            viewModel.locationPicked.postEmptyEvent()
        }

        // Centers the map on the view model's chosen point with its zoom level, for example 15 for
        // a device location or 5 for a country center.
        viewModel.zoomTarget.observe(this, EventObserver { zoom ->
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                zoom.locationData.run { LatLng(latitude, longitude) },
                zoom.zoom
            ))
        })

        // One flag drives both the my-location layer and the map toolbar, so they are always
        // switched on and off together.
        viewModel.myLocationEnabled.observe(this, EventObserver { enabled ->
            map.isMyLocationEnabled = enabled
            map.uiSettings.isMapToolbarEnabled = enabled
        })

        viewModel.locationPicked.observe(this, EventObserver {
            val intent = Intent()
            // The picked point is the camera target, not a marker; it travels as a Serializable
            // extra that PickLocation.parseResult reads back under the same key.
            intent.putExtra("location_picked", map.cameraPosition.target.run {
                LocationAttachment.LocationData(latitude, longitude)
            })
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    /**
     * Runs once the fragment has its map; sets the map field used by every observer, then starts
     * the location lookup and the permission check.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.uiSettings.isZoomControlsEnabled = true

        val fragment =
            supportFragmentManager.findFragmentById(R.id.choose_location_map) as SupportMapFragment

        // Move the zoom controls to the bottom left corner
        val zoomInButton: View? = fragment.requireView().findViewWithTag<View>("GoogleMapZoomInButton")
        if (zoomInButton != null) {
            val zoomControls = zoomInButton.parent as View
            // New RelativeLayout params replace the existing ones, pinning the controls to the
            // bottom start corner with 20dp left and 40dp bottom margins converted to pixels.
            val zoomLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            zoomLayoutParams.leftMargin = 20.dpToPx(this)
            zoomLayoutParams.bottomMargin = 40.dpToPx(this)
            zoomControls.layoutParams = zoomLayoutParams
        }

        map.setOnCameraMoveStartedListener {
        }
        map.setOnCameraIdleListener {
        }

        // The location layer starts off and is only enabled below once permission is known to be
        // granted.
        viewModel.myLocationEnabled.postEvent(false)

        viewModel.getLastLocation()

        // With permission already granted, the lookup runs and the layer is enabled; otherwise the
        // system dialog is shown and onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            viewModel.getLastLocation()
            viewModel.myLocationEnabled.postEvent(true)
        } else {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSIONS_REQUEST_ACCESS_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for this screen's request code enables location; an empty result array or a
        // denial leaves the layer off.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_LOCATION && grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            viewModel.getLastLocation()
            viewModel.myLocationEnabled.postEvent(true)
        }
    }

    companion object {
        /**
         * Request code checked in onRequestPermissionsResult to recognize this screen's permission
         * dialog.
         */
        private const val PERMISSIONS_REQUEST_ACCESS_LOCATION = 15

        /**
         * Result contract that takes no input and yields the picked coordinates, or null for any
         * result code other than RESULT_OK, such as leaving the screen without confirming.
         */
        class PickLocation : ActivityResultContract<Unit, LocationAttachment.LocationData?>() {
            override fun createIntent(context: Context, input: Unit): Intent {
                return Intent(context, ChooseLocationActivity::class.java)
            }

            override fun parseResult(resultCode: Int,
                                     intent: Intent?
            ): LocationAttachment.LocationData? {
                return when (resultCode) {
                    Activity.RESULT_OK -> {
                        intent?.getSerializableExtra("location_picked") as LocationAttachment.LocationData?
                    }
                    else -> null
                }
            }
        }
    }
}
