/*
 * A Gson wrapper that reads the nested settings object into SettingsApi.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AppSettingsApi(
    @SerializedName("settings") val settingsApi: SettingsApi
)
