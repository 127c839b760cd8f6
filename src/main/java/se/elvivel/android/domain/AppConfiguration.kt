/*
 * Bundles the four parts of app configuration (settings, per-country settings, supported countries
 * and server features), reports whether all four have entries, and prints their sizes for
 * debugging.
 */
package se.elvivel.android.domain

class AppConfiguration(val appSettings: AppSettings, val countriesSettings: AppCountriesSettings,
                       val supportedCountries: AppSupportedCountries,
                       val features: RemoteConfigSupertextBackend) {

    // True only when every part of the configuration has entries
    val isComplete: Boolean
        get() = !features.serverFeatures.isEmpty() && !appSettings.settings.isEmpty() && !countriesSettings.countrySettings.isEmpty() && !supportedCountries.countries.isEmpty()


    override fun toString(): String {
        // Shows entry counts only, with no separators between parts, e.g.
        // settings[3]countriesSettings[2]supportedCountries[5]features[0]; no keys or values
        // appear.
        val settingsDebug = (StringBuilder()
                .append("settings[").append(appSettings.settings.values.size).append("]")
                .append("countriesSettings[").append(countriesSettings.countrySettings.size).append("]")
                .append("supportedCountries[").append(supportedCountries.countries.size).append("]")
                .append("features[").append(features.serverFeatures.values.size).append("]"))

        return settingsDebug.toString()
    }
}
