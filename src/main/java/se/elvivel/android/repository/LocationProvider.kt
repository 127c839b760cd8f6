/*
 * Finds the device's position for location attachments. It prefers a recent cached fix from the
 * fused location client, then a one-shot GPS or network request, and otherwise the last position
 * saved in preferences. getLocation writes every fresh fix back through saveLocation, so
 * loadSavedLocation can answer when permissions are missing, location is off or no update arrives
 * in time.
 */
package se.elvivel.android.repository

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import se.mitarix.utils.AppSP
import se.elvivel.android.domain.attachments.LocationAttachment
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

fun Location.toLocationData(): LocationAttachment.LocationData {
    return LocationAttachment.LocationData(
        this.latitude,
        this.longitude
    )
}

class LocationProvider(val context: Application, val appSp: AppSP) {

    /**
     * Asks for one high-accuracy update and expires after one second, the same limit as the
     * coroutine timeout in getLocation.
     */
    private val gpsLocationRequest by lazy {
        LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setNumUpdates(1)
            .setExpirationDuration(1000L)
    }

    /**
     * This is the low-power version of the GPS request, used only when GPS is off but the network
     * provider is on.
     */
    private val networkLocationRequest by lazy {
        LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_LOW_POWER)
            .setNumUpdates(1)
            .setExpirationDuration(1000L)
    }

    /**
     * Parses the "lat:lon" string written by saveLocation, and an empty or blank stored value
     * gives null. For example "59.330000:18.060000" gives latitude 59.33 and longitude 18.06.
     */
    fun loadSavedLocation(): LocationAttachment.LocationData? {
        val customStringSet = appSp.getString("lsat_saved_location", "")

        return customStringSet.takeIf { it.isNotBlank() }?.split(":")?.let {
            LocationAttachment.LocationData(it[0].toDouble(), it[1].toDouble())
        }
    }

    /**
     * Returns a position no older than maxAgeMinutes when one can be found, or else the saved one,
     * which may be null. With maxAgeMinutes 5, a cached fix older than 300000 ms counts as stale
     * and a new update is requested.
     */
    suspend fun getLocation(maxAgeMinutes: Int): LocationAttachment.LocationData? {
        // The location APIs are skipped only when both fine and coarse permission are denied, so
        // either one is enough to go on.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
            && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            return loadSavedLocation()
        }

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) return loadSavedLocation()

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        val location: Location? = fusedLocationClient.lastLocation.await()

        if (location == null || System.currentTimeMillis() - location.time > TimeUnit.MINUTES.toMillis(
                maxAgeMinutes.toLong()
            )
        ) {
            // Suspends until the single update arrives or the request expires, then falls back to
            // the saved location; the callback unregisters itself first so it fires once.
            return withTimeoutOrNull(1000L) { suspendCancellableCoroutine {
                val cb = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        fusedLocationClient.removeLocationUpdates(this)
                        saveLocation(locationResult.lastLocation?.toLocationData())
                        it.resume(locationResult.lastLocation?.toLocationData())
                    }
                }
                // The timeout cancels this coroutine, so the callback is also removed here when no
                // update came in time.
                it.invokeOnCancellation { fusedLocationClient.removeLocationUpdates(cb) }
                when {
                    // GPS is tried before the network provider, and updates arrive on the main
                    // looper.
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> {
                        fusedLocationClient.requestLocationUpdates(
                            gpsLocationRequest,
                            cb,
                            Looper.getMainLooper()
                        )
                    }
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> {
                        fusedLocationClient.requestLocationUpdates(
                            networkLocationRequest,
                            cb,
                            Looper.getMainLooper()
                        )
                    }
                    else -> {
                        // With neither provider enabled no callback will come, so this resumes at
                        // once with the stored position.
                        it.resume(loadSavedLocation())
                    }
                }
            } } ?: loadSavedLocation()
        } else {
            saveLocation(location.toLocationData())
            return location.toLocationData()
        }
    }

    /**
     * Writes six decimals with an English locale so the decimal mark is a dot and the colon split
     * in loadSavedLocation reads it back.
     */
    fun saveLocation(locationData: LocationAttachment.LocationData?) {
        val save =
            String.format(Locale.ENGLISH, "%f:%f", locationData!!.latitude, locationData.longitude)
        appSp.putString("lsat_saved_location", save)
    }
}
