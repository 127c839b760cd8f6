/*
 * Looks up the user's country entry by reading the bundled location_countries.json asset and
 * parsing it with Gson. Its items are then matched against the default country's ISO code from
 * AppConfigSyncRepository.
 */
package se.elvivel.android.repository

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import se.elvivel.android.domain.LocationCountry

class LocationCountriesProvider(
    private val context: Application,
    private val gson: Gson,
    private val appConfigSyncRepository: AppConfigSyncRepository
) {
    suspend fun getUsersLocation(): LocationCountry.LocationCountryItem? {
        val jsonString = try {
            context.assets.open("location_countries.json").bufferedReader().use { it.readText() }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }

        val usersCountry = appConfigSyncRepository.getDefaultUserCountry().countryIsoCode

        val locationCountries =
            gson.fromJson<LocationCountry>(jsonString, object : TypeToken<LocationCountry>() {}.type)
        // The first item whose short name equals that ISO code is returned, and null is returned
        // when none matches.
        return locationCountries.firstOrNull { item -> item.getShortName() == usersCountry }
    }
}
