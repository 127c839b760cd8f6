/*
 * Holds per-country settings keyed by ISO code and looks one up case-insensitively.
 */
package se.elvivel.android.domain

import java.io.Serializable
import java.util.LinkedHashMap
import java.util.Locale

class AppCountriesSettings(countriesSettingsMap: LinkedHashMap<String, CountrySetting>) : Serializable {
    val countrySettings: Map<String, CountrySetting> = countriesSettingsMap

    fun getCountrySetting(countryIsoCode: String): CountrySetting? {
        // Locale.ROOT keeps upper-casing the same on every device locale; keys must already be
        // upper-case to be found.
        val isoCode = countryIsoCode.uppercase(Locale.ROOT)
        return countrySettings[isoCode]
    }

    class AppCountrySettingBuilder {
        val countries = LinkedHashMap<String, CountrySetting>()
    }
}
