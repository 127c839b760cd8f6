/*
 * Converts the server's settings response into a serializable app configuration made of three
 * parts: named app settings, per-country settings, and server feature flags. create flattens
 * image, client and server values into string settings and adds attachment limits only when they
 * are present. It indexes countries by uppercased ISO code and turns each feature entry into a
 * ServerFeature before building everything into a single object.
 */
package se.elvivel.android.communication.model

import java.io.Serializable
import se.elvivel.android.domain.AppCountriesSettings
import se.elvivel.android.domain.AppSettings
import se.elvivel.android.domain.CountrySetting
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.api.AppSettingsApi

class ApiAppConfiguration(
        val appSettings: AppSettings,
        val appCountriesSettings: AppCountriesSettings,
        val remoteConfig: RemoteConfigSupertextBackend) : Serializable {
    companion object ApiAppSettingsFactory {
        fun create(appSettingsApi: AppSettingsApi): ApiAppConfiguration {
            val settingsApi = appSettingsApi.settingsApi
            val appSettings = AppSettings.SettingsBuilder()
            // Each pair becomes a Setting stored under its own name as key, so a repeated name
            // would replace the earlier value.
            listOf(
                    "max_size_image" to settingsApi.getImagesApi().maxDimension.toString(),
                    "min_android_client_version" to settingsApi.getClientsApi().android.toString(),
                    "server_version" to settingsApi.getServerApi().getVersion(),
                    "server_hostname" to settingsApi.getServerApi().getHostname(),
                    "server_env" to settingsApi.getServerApi().getEnvironment().toString()
            ).forEach { (name, value) -> appSettings.settings[name] = AppSettings.Setting(name, value) }
            val attachmentsSettings = settingsApi.getAttachmentsSettings()
            // A null attachments object or a null field leaves the key out entirely, so readers
            // must handle a missing attachment_max_size or attachment_per_interval.
            if(attachmentsSettings?.maxSize != null) {
                appSettings.settings["attachment_max_size"] = AppSettings.Setting("attachment_max_size", attachmentsSettings.maxSize.toString())
            }
            if(attachmentsSettings?.maxAttachmentsPerInterval != null) {
                appSettings.settings["attachment_per_interval"] = AppSettings.Setting("attachment_per_interval", attachmentsSettings.maxAttachmentsPerInterval.toString())
            }

            val appCountriesSettingsBuilder = AppCountriesSettings.AppCountrySettingBuilder()

            settingsApi.getCountries().entries.forEach {
                val countryApi = it.value
                val countrySetting = CountrySetting(
                        CountrySetting.SettingCountryBuilder(
                                countryIsoCode = countryApi.code,
                                commandNumber = countryApi.commandNr,
                                simMccCode = countryApi.maxGroupMembers,
                                phoneCountryCode = countryApi.support
                        ))
                // Uppercasing the key means codes such as se and SE collide, and whichever comes
                // later in iteration replaces the other.
                appCountriesSettingsBuilder.countries[countrySetting.countryIsoCode.uppercase()] = countrySetting
            }

            val featuresBuilder = RemoteConfigSupertextBackend.FeaturesBuilder()

            // Each map key becomes a feature name and its value the enabled flag, added in the
            // map's iteration order.
            settingsApi.getFeaturesApi().forEach {
                featuresBuilder.features.add(RemoteConfigSupertextBackend.ServerFeature(
                        name = it.key,
                        enabled = it.value
                ))
            }

            return ApiAppConfiguration(AppSettings(appSettings.settings), AppCountriesSettings(appCountriesSettingsBuilder.countries), featuresBuilder.build())
        }
    }
}
