/*
 * Builds a default AppConfiguration from JSON raw resources bundled with the app.
 * getDefaultConfiguration picks a phone calling code, taking it from the logged-in user or else
 * mapping the SIM's country ISO through the iso_call_code_map resource. It then passes that code
 * to getDefaultConfigurationByCountryPhoneCode. That method parses supported_countries and a
 * per-code settings object from default_app_config, and falls back to the DEFAULT settings key
 * when the JSON has no entry for the code. Each choice of code is also reported as an
 * ExceptionReporter message.
 */
package se.elvivel.android.app

import android.app.Application
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import se.elvivel.android.R
import se.elvivel.android.communication.model.ApiAppConfiguration
import se.elvivel.android.domain.AppConfiguration
import se.elvivel.android.domain.AppSupportedCountries
import se.elvivel.android.domain.api.AppSettingsApi
import se.elvivel.android.domain.api.CountryAPI
import se.elvivel.android.domain.api.toCountryMap
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.SimCardModule
import se.elvivel.android.util.extensions.readJsonResource
import se.elvivel.librarycurrentuser.CurrentUser

class AppConfigurationProvider(
    private val context: Application,
    private val simCardModule: SimCardModule,
    private val exceptionReporter: ExceptionReporter
) {
    /**
     * Always returns a configuration, even when no code is found, because a null code ends in the
     * DEFAULT settings.
     */
    fun getDefaultConfiguration(currentUser: CurrentUser): AppConfiguration {
        val phoneCountryCode: String? =
            if (currentUser.isLogin()) {
                val countryCodeCurrent = currentUser.countryCode
                Logcat.log("User CountryCode $countryCodeCurrent")

                "[AppConfigurationProvider] getDefaultConfiguration (loadForCurrentUser) phoneCountryCode: $countryCodeCurrent"
                    .let { ExceptionReporter.reportMessage(it) }
                countryCodeCurrent
            } else {
                // Stays null when the SIM ISO is blank, when the resource reads as null, when the
                // ISO has no mapping, or when parsing throws.
                var countryCodeByIso: String? = null

                val simIso: String = simCardModule.simCountryCode
                // The lookup uses the upper-cased ISO, so "se" becomes "SE"; Locale.ROOT keeps the
                // result independent of the device locale.
                val upperSimIso: String = simIso.uppercase(Locale.ROOT)

                if (simIso.isNotBlank()) {
                    try {
                        context.resources.readJsonResource(R.raw.iso_call_code_map)?.let {
                            val mapping = it.getJSONObject("iso_call_code_map")
                            Logcat.log("ISOcode: $simIso")
                            if (!TextUtils.isEmpty(upperSimIso) && mapping.has(upperSimIso)) {
                                countryCodeByIso = mapping.getString(upperSimIso)
                            }
                        }
                    } catch (jsonException: JSONException) {
                        ExceptionReporter.recordJsonParseFailure(
                            jsonException,
                            "GetCountryPhoneCodeFromISOcode JSONFail"
                        )
                        jsonException.printStackTrace()
                    }
                }
                Logcat.log("SIM card $simIso, relative CountryCode $countryCodeByIso")

                ("[AppConfigurationProvider] getDefaultConfiguration (loadForSimCard) " +
                        "simIso:$simIso, phoneCountryCode: $countryCodeByIso")
                    .let { ExceptionReporter.reportMessage(it) }
                countryCodeByIso
            }

        return getDefaultConfigurationByCountryPhoneCode(phoneCountryCode)
    }


    fun getDefaultConfigurationByCountryPhoneCode(phoneCountryCode: String?): AppConfiguration {
        val json: JSONObject =
            context.resources.readJsonResource(R.raw.default_app_config)
                ?: throw RuntimeException("Local default app config json is null")

        val gson = Gson()

        // The anonymous TypeToken subclass keeps the generic Map<String, CountryAPI> type for
        // Gson, which a plain class literal would erase.
        val empMapType = object : TypeToken<Map<String, CountryAPI>>() {}.type
        val apiCountries: Map<String, CountryAPI> =
            gson.fromJson(
                json.getJSONObject("supported_countries").toString(),
                empMapType
            )

        val appSupportedCountries =
            AppSupportedCountries(supportedCountriesMap = apiCountries.toCountryMap())

        // With code "46" the key is settings_call_code_46. If that key is absent, or if the code
        // is null (which gives settings_call_code_null), settings_call_code_DEFAULT is used
        // instead, and getJSONObject throws JSONException if that key is missing too.
        val defaultAppSettingsKey = "settings_call_code_" + phoneCountryCode
        val keyToUse =
            if (json.has(defaultAppSettingsKey)) defaultAppSettingsKey else "settings_call_code_" + "DEFAULT"
        val apiAppSettings: AppSettingsApi =
            gson.fromJson(json.getJSONObject(keyToUse).toString(), AppSettingsApi::class.java)

        // The factory result supplies the app settings, country settings and remote config, which
        // are combined with the supported countries below.
        val appConfigurationBundle =
            ApiAppConfiguration.ApiAppSettingsFactory.create(apiAppSettings)

        return AppConfiguration(
            appConfigurationBundle.appSettings,
            appConfigurationBundle.appCountriesSettings,
            appSupportedCountries,
            appConfigurationBundle.remoteConfig
        )
    }
}
