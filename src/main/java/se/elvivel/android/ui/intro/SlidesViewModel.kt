/*
 * Holds the intro screen's events and runs background work in viewModelScope: recording
 * terms-of-service consent and syncing app configuration for the SIM's country. The activity
 * observes the three live-data fields and calls statsModule and localeUtils directly, which is why
 * those stay public.
 */
package se.elvivel.android.ui.intro

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.SupportedLocale
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.SlidesRepository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.util.SimCardModule

class SlidesViewModel(
        private val appConfigSyncRepository: AppConfigSyncRepository,
        val statsModule: StatsModule,
        val appSP: AppSP,
        private val simCardModule: SimCardModule,
        private val slidesRepository: SlidesRepository,
        val localeUtils: LocaleUtils
) : ViewModel() {

    /**
     * Created on first access, which happens when the activity registers its observers.
     */
    val onGoBackLiveData by lazy {
        MutableEventUnitLiveData()
    }

    val openLoginLiveData by lazy {
        MutableEventUnitLiveData()
    }

    val supportedLocales = MutableEventLiveData<List<SupportedLocale>>()

    fun agreedOnToS() {
        viewModelScope.launch {
            // Inside one coroutine these run in order, so the report starts only after status 1 is
            // stored.
            slidesRepository.saveTosComplianceStatus(1)
            slidesRepository.reportTosComplianceStatusIfNeeded()
        }
    }

    /**
     * Syncs the app configuration for the SIM card's country, falling back to the "ID" configuration
     * when no country is found for that code.
     */
    fun init() {
        // Read on the caller's thread before the coroutine starts.
        val simCountryCode = simCardModule.simCountryCode
        viewModelScope.launch {
            // Requires an "ID" country to exist: this lookup runs first and the !! throws
            // otherwise, even when the SIM code would match.
            val default = appConfigSyncRepository.getCountryFromISOcode("ID")!!
            val country = appConfigSyncRepository.getCountryFromISOcode(simCountryCode)
            if (country != null) {
                appConfigSyncRepository.syncCountryAppConfiguration(country, false)
            }
            else {
                appConfigSyncRepository.syncCountryAppConfiguration(default, false)
            }
        }
    }

}
