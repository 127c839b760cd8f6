/*
 * Loads, caches, stores and syncs the app configuration, which is made of settings, per-country
 * settings, supported countries and feature toggles. Reads go through
 * refreshLocalAppConfiguration, which rebuilds the configuration from mainDao rows and falls back
 * to the provider's default when the stored data is incomplete. Syncing fetches countries and
 * settings from the API and writes them with saveAppConfiguration, which then reloads the result
 * into cachedConfiguration. The sync methods read that cache afterwards, so the save must finish
 * before they return. The user's country is resolved from the phone login country code first, then
 * from the SIM, and finally from "ID".
 */
package se.elvivel.android.repository

import java.util.concurrent.TimeUnit
import se.mitarix.utils.AppSP
import se.elvivel.android.app.AppConfigurationProvider
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.ApiAppConfiguration
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.AppFeatureDbEntity
import se.elvivel.android.db.entity.AppSettingsDbEntity
import se.elvivel.android.db.entity.CountryDbEntity
import se.elvivel.android.domain.AppConfiguration
import se.elvivel.android.domain.AppCountriesSettings
import se.elvivel.android.domain.AppSettings
import se.elvivel.android.domain.AppSupportedCountries
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.CountrySetting
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.domain.api.toCountryMap
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.SimCardModule
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import se.elvivel.librarynetwork.api.mapTo

/**
 * This class is also responsible for updating the server endpoints when a country configuration is synced.
 */
class AppConfigSyncRepository(
    private val currentUser: CurrentUser,
    private val supertextApi: SupertextServiceApi,
    private val serverEndpoint: ServerEndpoint,
    private val configurationProvider: AppConfigurationProvider,
    val appDatabase: StDb,
    private val simCardModule: SimCardModule,
    private val exceptionReporter: ExceptionReporter,
    private val appSettingsStore: AppSP,
    private val timeProvider: TimeProvider
) {
    /**
     * Holds the last configuration read back from the database; it is null until the first
     * getAppConfiguration or saveAppConfiguration call.
     */
    private var cachedConfiguration: AppConfiguration? = null

    /**
     * Loads the configuration only on the first call and serves the cache after that; the non-null
     * assertion holds because refreshLocalAppConfiguration never returns null.
     */
    suspend fun getAppConfiguration(): AppConfiguration {
        if (cachedConfiguration == null) {
            cachedConfiguration = refreshLocalAppConfiguration()
        }
        return cachedConfiguration!!
    }

    /**
     * Returns null when no supported country has this ISO code.
     */
    suspend fun getCountryFromISOcode(isoCode: String): Country? {
        return getAppConfiguration().supportedCountries.getByIsoCode(isoCode)
    }

    /**
     * Country can be determined using multiple sources. Users can signup from any location and for that the default country to which
     * the user belongs must be determined
     */
    suspend fun getDefaultUserCountry(): Country {
        // Phone login takes priority over the SIM; the non-null assertion throws if no supported
        // country matches the user's phone country code.
        if (currentUser.isPhoneLogin()) {
            // when using phone login, we get the country through country code
            // if it doesn't match, there is a country configuration error
            return getAppConfiguration().supportedCountries.findByPhoneCountryCode(currentUser.countryCode)!!
        }
        // For example, a SIM code missing from the supported countries gives null, so "ID" is
        // used; the assertion throws if "ID" is missing too.
        val configuration = getAppConfiguration()
        // default country to use is the Country ISO code of the SIM card
        val simSupportedCountry = configuration.supportedCountries.getByIsoCode(simCardModule.simCountryCode)
        // if we can not find the user supported country, fall back to the "ID" configuration
        return simSupportedCountry ?: getAppConfiguration().supportedCountries.getByIsoCode("ID")!!
    }

    /**
     * Throws if the resolved default country has no matching entry in the country settings.
     */
    suspend fun getLocalUserCountrySettings(): CountrySetting {
        return getAppConfiguration().countriesSettings.getCountrySetting(getDefaultUserCountry().countryIsoCode)!!
    }

    /**
     * Read object from database
     */
    suspend fun refreshLocalAppConfiguration(): AppConfiguration {
        // Each builder collects one part of the configuration before the parts are combined below.
        val appSettingsBuilder = AppSettings.SettingsBuilder()
        val appCountriesSettingsBuilder = AppCountriesSettings.AppCountrySettingBuilder()
        val supportedCountriesBuilder = AppSupportedCountries.AppSupportedCountryBuilder()
        val appFeaturesBuilder = RemoteConfigSupertextBackend.FeaturesBuilder()
        // Each row becomes a setting keyed by its name, so a later row with the same name replaces
        // an earlier one.
        appDatabase.mainDao().clearAllChannels().forEach {
            appSettingsBuilder.settings[it.name] = AppSettings.Setting(it.name, it.value)
        }
        // Each row yields both a CountrySetting and a Country, keyed by the uppercased ISO code,
        // so "se" and "SE" collapse into one entry and the last row wins.
        appDatabase.mainDao().deleteAllReactions().forEach {
            val countryConfig = CountrySetting(CountrySetting.SettingCountryBuilder(it))
            appCountriesSettingsBuilder.countries[countryConfig.countryIsoCode.uppercase()] = countryConfig
            val supportedCountry = Country(Country.SupportedCountryBuilder(it))
            supportedCountriesBuilder.countries[supportedCountry.countryIsoCode.uppercase()] = supportedCountry
        }
        // Feature rows are appended in order, with no keying.
        appDatabase.mainDao().deleteAllCommunitySpaces().forEach {
            appFeaturesBuilder.features.add(RemoteConfigSupertextBackend.ServerFeature(it))
        }
        val config = AppConfiguration(
            AppSettings(appSettingsBuilder.settings),
            AppCountriesSettings(appCountriesSettingsBuilder.countries),
            AppSupportedCountries(supportedCountriesBuilder.countries),
            appFeaturesBuilder.build()
        )
        // If the stored configuration is not complete, use the default configuration
        return if (!config.isComplete) {
            // The default is returned without being written to the database, so the next refresh
            // reads the same incomplete rows again.
            configurationProvider.getDefaultConfiguration(currentUser)
        } else {
            config
        }
    }

    /**
     * Converts the configuration into database rows, writes them, and reloads the cache from what
     * was written.
     */
    suspend fun saveAppConfiguration(configuration: AppConfiguration, resetBeforeSave: Boolean) {
        val dbCountries = ArrayList<CountryDbEntity>()
        configuration.supportedCountries.countries.values.forEach { supportedCountry ->
            // get the corresponding setting to this particular country
            val isofullcode = supportedCountry.countryIsoCode
            // A supported country with no matching country setting is skipped and never stored.
            configuration.countriesSettings.getCountrySetting(isofullcode)?.let { countrySetting ->
                dbCountries.add(
                    CountryDbEntity(
                        isoCode = isofullcode,
                        name = supportedCountry.countryId,
                        phoneCountryCode = supportedCountry.phoneCountryCode,
                        simMmc = supportedCountry.countrySimMccCode,
                        phoneNumberLength = if (countrySetting.phoneCountryCode <= 0) {
                            // A zero or negative value stores 50; for example 46 stores 46, while
                            // 0 or -1 store 50.
                            50
                        } else {
                            countrySetting.phoneCountryCode
                        },
                        minPhoneNumberLength = if (countrySetting.simMccCode > 0) {
                            // A positive value is stored as it is, for example 240, and zero or
                            // negative stores 2.
                            countrySetting.simMccCode
                        } else {
                            2
                        },

                        phoneValidatorLocal = supportedCountry.regexValidatorPhoneLocal,
                        phoneValidatorInternational = supportedCountry.regexValidatorPhoneAbroad,
                        phoneFormatMatchLocal = supportedCountry.regexFormatPhoneLocalMatch,
                        phoneFormatMatchInternational = supportedCountry.regexFormatPhoneAbroadMatch,
                        phoneFormatSubstitutionLocal = supportedCountry.regexFormatPhoneLocalSubstitution,
                        phoneFormatSubstitutionInternational = supportedCountry.regexFormatPhoneAbroadSubstitution,
                        endpointWebSocket = supportedCountry.defaultLocaleName,
                        endpointAPI = supportedCountry.displayName,
                        commandNumber = countrySetting.commandNumber
                    )
                )
            }
        }
        val dbAppSettings = ArrayList<AppSettingsDbEntity>()
        configuration.appSettings.settings.values.forEach { appSetting ->
            dbAppSettings.add(AppSettingsDbEntity(name = appSetting.name, value = appSetting.value))
        }
        val dbFeatures = ArrayList<AppFeatureDbEntity>()
        // The boolean enabled flag is stored as 1 or 0.
        configuration.features.serverFeatures.values.forEach { feature ->
            dbFeatures.add(AppFeatureDbEntity(name = feature.name, value = if (feature.enabled) 1 else 0))
        }
        // Countries and settings are inserted first, and the optional deleteAllStatusRows runs
        // only after them and before the feature rows are inserted.
        appDatabase.mainDao().insertStoryStatsRows(dbCountries)
        appDatabase.mainDao().insertSpaces(dbAppSettings)
        if (resetBeforeSave) {
            appDatabase.mainDao().deleteAllStatusRows()
        }
        appDatabase.mainDao().insertAppFeatureList(dbFeatures)
        // Reloading means the cache reflects the stored rows, or the default configuration when
        // those rows are incomplete.
        cachedConfiguration = refreshLocalAppConfiguration()
    }

    /**
     * Synchronize app configuration for the default country of the logged in user
     */
    suspend fun syncAppConfigurationForLoggedUser(forceUpdate: Boolean): ResultApi<AppConfiguration> {
        // An unauthenticated user gets a Failure without any endpoint change or database write.
        if (!currentUser.isAuthenticated()) {
            return ResultApi.Failure(ApiException(RuntimeException("The user is not logged in")))
        }
        val userCountry = getDefaultUserCountry()
        return syncCountryAppConfiguration(userCountry, forceUpdate)
    }

    /**
     * The timed block returns true only when the settings call succeeds; the interval is 6 hours,
     * which is 21600 seconds.
     */
    suspend fun syncAppFeatureToggles() {
        // sync the feature toggles at most every 6 hours
        timeProvider.timedRequest(
            "last_feature_toggle_sync_timestamp_seconds",
            TimeUnit.SECONDS.convert(6, TimeUnit.HOURS),
            false
        ) {
            // The map block runs only on success, replacing the stored feature rows with those
            // from the API.
            this.supertextApi.getAppSettings().map { appSettings ->
                val dbFeatures = ArrayList<AppFeatureDbEntity>()
                appSettings.settingsApi.getFeaturesApi().entries.forEach {
                    val feature = AppFeatureDbEntity(name = it.key, value = if (it.value) 1 else 0)
                    dbFeatures.add(feature)
                }
                appDatabase.mainDao().deleteAllStatusRows()
                appDatabase.mainDao().insertAppFeatureList(dbFeatures)
            } is ResultApi.Success
        }
    }

    /**
     * Synchronize app configuration for the given country
     */
    suspend fun syncCountryAppConfiguration(country: Country, resetBeforeSave: Boolean): ResultApi<AppConfiguration> {
        // the countries are fetched from the API endpoint in use before the country is set
        val hardcodedGetCountriesUrl = serverEndpoint.getCountriesUrl()
        // The countries URL is read before the endpoints are switched to the given country, so the
        // countries request still uses the URL that was in use before; it is also passed to
        // addException.
        serverEndpoint.addException(hardcodedGetCountriesUrl)
        // configure the endpoints for the given country
        serverEndpoint.setEndpointsForCountry(country)

        /*
        Data flow operations:
          1. call ApiService, fetch application countries
          2. map them to AppSupportedCountries, the list of countries that the application supports
          3. fetch app settings and build the configuration
          4. if no errors, store new country settings
         */
        val result = supertextApi.getCountries(hardcodedGetCountriesUrl).map { countryMap ->
            AppSupportedCountries(supportedCountriesMap = countryMap.toCountryMap())
        }.mapTo { supportedCountries ->
            supertextApi.getAppSettings().map { appSettings ->
                val config = ApiAppConfiguration.ApiAppSettingsFactory.create(appSettings)
                // Settings, country settings and features come from the API settings response,
                // while the supported countries come from the earlier countries call.
                AppConfiguration(
                    appSettings = config.appSettings,
                    countriesSettings = config.appCountriesSettings,
                    supportedCountries = supportedCountries,
                    features = config.remoteConfig
                )
            }
        }
        // On any non-success result the default configuration is saved and Success is still
        // returned, so callers cannot tell a fallback from a real sync; config_lastupdate is not
        // updated in this case.
        if (result !is ResultApi.Success) {
            // In case of error use the default configuration.
            val configuration = configurationProvider.getDefaultConfiguration(currentUser)
            saveAppConfiguration(configuration, resetBeforeSave)
            return ResultApi.Success(cachedConfiguration!!)
        }
        saveAppConfiguration(result.data, resetBeforeSave)
        // Stores the time in whole seconds, so 5999 ms becomes 5.
        appSettingsStore.putLong(value = System.currentTimeMillis() / 1000L, key = "config_lastupdate")
        // Incomplete data is still saved and then reported, and the cache then holds the
        // provider's default because the reload falls back to it.
        if (!result.data.isComplete) {
            val runtimeException = RuntimeException(
                "AppConfigSyncRepository.saveAppConfiguration(). Invalid configuration! ${result.data} [resetBeforeSave:$resetBeforeSave]"
            )
            exceptionReporter.reportThrowable(runtimeException)
        }
        // The cache is returned rather than result.data, so the two differ whenever the saved
        // configuration was incomplete or had countries without settings.
        return ResultApi.Success(cachedConfiguration!!)
    }
}
