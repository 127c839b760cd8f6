/*
 * Settings payload parsed by Gson, grouping image, attachment, client and server settings with
 * per-country settings keyed by string and a map of boolean feature flags. Attachment settings are
 * the only nullable part, so callers of getAttachmentsSettings must handle null. Every field is
 * private and is read through a plain getter that returns the parsed object or map.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SettingsApi(
    @SerializedName("images")
    private val imagesApi: ImagesApi,
    @SerializedName("attachments")
    private val attachmentsSettings: AttachmentsSettings?,
    @SerializedName("clients")
    private val clientsApi: ClientsApi,
    @SerializedName("server")
    private val serverApi: ServerApi,
    @SerializedName("countries")
    private val countries: Map<String, CountrySettingsApi>,
    @SerializedName("features")
    private val featuresApi: Map<String, Boolean>
) {

    fun getAttachmentsSettings(): AttachmentsSettings? {
        return attachmentsSettings
    }

    fun getClientsApi(): ClientsApi {
        return clientsApi
    }

    fun getCountries(): Map<String, CountrySettingsApi> {
        return countries
    }

    fun getFeaturesApi(): Map<String, Boolean> {
        return featuresApi
    }

    fun getImagesApi(): ImagesApi {
        return imagesApi
    }

    fun getServerApi(): ServerApi {
        return serverApi
    }
}
