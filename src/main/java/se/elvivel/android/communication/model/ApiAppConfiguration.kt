package se.elvivel.android.communication.model

import java.io.Serializable
import se.elvivel.android.domain.AppCountriesSettings
import se.elvivel.android.domain.AppSettings
import se.elvivel.android.domain.CountrySetting
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.api.AppSettingsApi

/**
 * Java serialization also requires every field value to be serializable.
 */
class ApiAppConfiguration(
        val appSettings: AppSettings,
        val appCountriesSettings: AppCountriesSettings,
        val remoteConfig: RemoteConfigSupertextBackend) : Serializable {
    companion object ApiAppSettingsFactory {
        fun create(appSettingsApi: AppSettingsApi): ApiAppConfiguration {
            val settingsApi = appSettingsApi.settingsApi
            // Every setting is stored as a string under a fixed key, so numeric values are
            // converted with toString.
            val appSettings = AppSettings.SettingsBuilder()
                    .put("max_size_image", settingsApi.imagesApi.maxSizeImage().toString())
                    .put("min_android_client_version", settingsApi.clientsApi.minAndroidClientVersion().toString())
                    .put("server_version", settingsApi.serverApi.version)
                    .put("server_hostname", settingsApi.serverApi.serverHostname())
                    .put("server_env", settingsApi.serverApi.env().toString())
            val attachmentsSettings = settingsApi.attachmentsSettings
            // Attachment keys are added only when the server sent a value, so readers must handle
            // their absence.
            if(attachmentsSettings?.maxSize != null) {
                appSettings.put("attachment_max_size", attachmentsSettings.maxSize.toString())
            }
            if(attachmentsSettings?.maxAttachmentsPerInterval != null) {
                appSettings.put("attachment_per_interval", attachmentsSettings.maxAttachmentsPerInterval.toString())
            }

            val appCountriesSettingsBuilder = AppCountriesSettings.AppCountrySettingBuilder()

            // The map key is ignored, and the ISO code comes from the country entry itself.
            settingsApi.countries.entries.forEach {
                val countryApi = it.value
                appCountriesSettingsBuilder.country(
                        CountrySetting.SettingCountryBuilder(
                                isoCode = countryApi.code,
                                maxGroupMembers = countryApi.maxGroupMembers,
                                commandNumber = countryApi.commandNr,
                                support = countryApi.support
                        ))
            }

            val featuresBuilder = RemoteConfigSupertextBackend.FeaturesBuilder()

            // Each map key is used as the feature name, and its value is the enabled flag.
            settingsApi.featuresApi.forEach {
                featuresBuilder.addFeature(RemoteConfigSupertextBackend.ServerFeature(
                        name = it.key,
                        enabled = it.value
                ))
            }

            return ApiAppConfiguration(appSettings.build(), appCountriesSettingsBuilder.build(), featuresBuilder.build())
        }
    }
}
