/*
 * Runs the phone-number login by SMS PIN. It picks a country from the saved, SIM, locale or
 * fallback code and syncs that country's app configuration. It then checks the number, requests a
 * PIN, verifies it with a wrong-attempt lockdown, and downloads the user's basic data. Progress is
 * a numbered step that setPinLoginStep saves through onboardingRepository before posting the
 * matching LiveData event. onStart reads that step back with the saved country and number, so the
 * flow resumes where it stopped. Coroutines in viewModelScope share selectedCountry, phoneNumber,
 * savedPhoneNumber, isSyncingAppConfig and the two ticker channels, and the view sees results only
 * through the LiveData fields.
 */
package se.elvivel.android.ui.onboarding

import android.net.Uri
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import se.mitarix.utils.TimerProvider
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.app.SupportedLocale
import se.elvivel.android.app.UpdateOldAppManager
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.domain.AppConfiguration
import se.elvivel.android.domain.AppSupportedCountries
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.domain.api.AuthApi
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.PinSMSModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.login.countrypicker.CountryPickerListener
import se.elvivel.android.ui.login.countrypicker.OnCountrySelectedIntent
import se.elvivel.android.ui.login.countrypicker.SelectableCountry
import se.elvivel.android.util.SimCardModule
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.extensions.stripNonNumeric
import se.elvivel.android.util.formatDisplay
import se.elvivel.android.util.formatWithPrefix
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi
import java.util.Locale

/**
 * Implements CountryPickerListener, so the picker opened through countryPickerRequest reports back
 * through onCountrySelected.
 */
class OnboardingViewModel(
        private val syncBasicData: SyncBasicData,
        val simCardModule: SimCardModule,
        val connectivityWatcher: ConnectivityWatcher,
        val statsModule: StatsModule,
        private val serverEndpoint: ServerEndpoint,
        private val onboardingRepository: OnboardingRepository,
        private val appConfigSyncRepository: AppConfigSyncRepository,
        val currentUser: CurrentUser,
        private val exceptionReporter: ExceptionReporter,
        private val timerProvider: TimerProvider,
        val localeUtils: LocaleUtils,
        private val playServicesUtility: PlayServicesUtility,
        private val updateOldAppManager: UpdateOldAppManager,
        private val pinSmsModule: PinSMSModule,
        requestManagerModule: FeatureGate,
        repository: Repository) :
        ViewModel(), CountryPickerListener {

    /**
     * Only setSelectedCountry assigns this, and it also saves the ISO code. It stays null until a
     * country resolves. requestPinCode, downloadUserBasicData and confirmInvitationCode use it
     * with !!, so they must run after a country is set.
     */
    var selectedCountry: Country? = null
        private set
    /**
     * Assigned when a PIN request succeeds or when onStart restores a saved number. While it is
     * null, onPinInputChanged submits nothing.
     */
    var phoneNumber: PhoneNumber? = null
        private set
    /**
     * Holds the numeric tail of the last login deeplink accepted by parseLoginDeeplink.
     */
    var deeplinkPath: String? = null
    var verifyAccount = false
    /**
     * startPinWaitTimer replaces this channel, and startPinLockdown replaces lockdownTicker. Each
     * replacement cancels the old one first, so at most one loop per timer keeps receiving ticks.
     */
    private var pinWaitTicker: ReceiveChannel<Unit>? = null
    private var lockdownTicker: ReceiveChannel<Unit>? = null

    /**
     * True only while downloadUserBasicData waits for the sync, so onStart at step 4 does not
     * start a second download.
     */
    private var hasPendingRequest = false
    /**
     * True only across the configuration sync call. While it is set, onPhoneNumberAction parks the
     * number in savedPhoneNumber instead of validating it against a country that may be about to
     * change.
     */
    private var isSyncingAppConfig = false

    val selectedCountryData = MutableLiveData<Country>()
    val countriesData = MutableLiveData<Map<String, Country>>()
    /**
     * Carries string resource ids for general errors; phoneErrorMessage carries those tied to the
     * number, PIN or invitation code.
     */
    val errorMessage = MutableEventLiveData<Int>()
    val phoneErrorMessage = MutableEventLiveData<Int>()
    val isPinRequesting = MutableLiveData<Boolean>()
    val resendCountdownText = MutableLiveData<String>()
    val resendAllowed = MutableLiveData<Boolean>()
    val lockdownProgress = MutableLiveData<Long>()
    val lockdownRunning = MutableLiveData<Boolean>()
    val pinAttemptsLeft = MutableEventLiveData<Int>()
    val isDownloadingUserData = MutableLiveData<Boolean>()
    val pinRequestSentData = MutableLiveData<Boolean>()
    val countryPickerRequest = MutableLiveData<Event<OnCountrySelectedIntent>>()
    val prefilledPinCodeData = MutableEventLiveData<String>()
    /**
     * Set to false while a PIN lockdown runs and back to true when input may be used again.
     */
    val inputUnlocked = MutableLiveData<Event<Boolean>>()
    val downloadFailed = MutableLiveData<Boolean>()
    val phoneInputStep = MutableEventUnitLiveData()
    val invitationCodeStep = MutableEventUnitLiveData()
    val verificationStep = MutableEventUnitLiveData()
    val loadingStep = MutableEventUnitLiveData()
    val restartStep = MutableEventUnitLiveData()
    val onboardingCompletedData = MutableLiveData<Boolean>()
    val askToCreateGroupStep = MutableEventUnitLiveData()
    val smsRetrieverRequest = MutableLiveData<Boolean>()
    val contactSupportEvent = MutableEventUnitLiveData()
    val prefilledPhoneNumberData = MutableLiveData<String>()
    val countrySelectionDisabled = MutableLiveData<Boolean>()
    val supportedLocales = MutableEventLiveData<List<SupportedLocale>>()
    val openUrlEvent = MutableEventLiveData<Int>()
    val isCheckingUserId = MutableLiveData<Boolean>()
    val userIdFound = MutableEventLiveData<Unit>()
    val userIdNotFound = MutableEventLiveData<Unit>()
    val qrLoginVisible = MutableLiveData<Boolean>()
    val alternativeLoginRequest = MutableEventUnitLiveData()
    val pinCodeAllowed = MutableEventUnitLiveData()
    val prefilledInvitationCodeData = MutableEventLiveData<String>()
    val submittedPhoneNumber = MutableEventLiveData<String>()
    val syncProgressEvent = MutableEventLiveData<SyncBasicData.ProgressSyncStatus>()
    val whatIsMyNumberRequest = MutableEventUnitLiveData()
    val selectSimPhoneNumberEvent = MutableEventLiveData<List<SimCardModule.PhoneNumberFromSIM>>()

    /**
     * A number confirmed while the configuration was syncing. The next successful
     * selectCountryByISOCode sends it and clears it.
     */
    private var savedPhoneNumber: String? = null

    companion object {
        /**
         * Keys for values kept in onboardingRepository, so the step, country, number, wrong-PIN
         * count and timer starts outlive this view model.
         */
        private const val KEY_PIN_WAIT_TIME_START = "pin_wait_pin_time_start_time"
        private const val KEY_PIN_LOGIN_SELECTED_COUNTRY = "pin_login_selected_country"
        private const val KEY_PIN_LOGIN_VALID_PHONENUMBER = "pin_login_valid_phonenumber"
        /**
         * 1000 * 60 * 5 = 300000 ms. It is used both to set the lockdown end and as the divisor
         * for lockdownProgress.
         */
        private const val LOCKDOWN_TIME_IN_MS = 1000 * 60 * 5 // 5 min
        private const val KEY_PIN_LOCKDOWN_UNTIL = "pin_lockdown_until"
        /**
         * When the stored wrong-PIN count reaches this value, handlePinRequestError starts a
         * lockdown instead of reporting attempts left.
         */
        private const val MAX_WRONG_PIN_COUNT = 5
        private const val KEY_PIN_WRONG_COUNT = "pin_wrong_count"
        private const val KEY_PIN_LOGIN_STEP = "pin_login_step"
    }

    /**
     * The result of the last selectCountryByISOCode lookup, or null when that code did not
     * resolve. playServicesPhoneNumberReceived uses it to decide whether it can format a number.
     */
    private var countryByIsoCode: Country? = null

    /**
     * When true, filterCountries keeps only countries where isAbroad is true, and
     * updateQrLoginVisibility hides the QR login.
     */
    private var onlySupportedCountries = false

    /**
     * The last number received from Play Services. It appears only in the report for an invalid
     * number.
     */
    private var googlePhoneNumber: String = ""

    /**
     * Uses UTC so a millisecond count prints as minutes and seconds with no zone offset; for
     * example, 90000 prints as 01:30. It is created on first use.
     */
    private val timeFormatter by lazy { DateTimeFormat.forPattern("mm:ss").withZoneUTC() }

    /**
     * Steps: 1 phone input, 2 and 3 verification, 4 loading, 5 completed, 6 restart, 7 invitation
     * code, 8 create group. Step 0, or any other value, is only saved. The step is saved before
     * the event, so a restart resumes it even if nothing observes the event. Some branches assign
     * value directly, so this must run on the main thread; viewModelScope uses the main
     * dispatcher.
     */
    fun setPinLoginStep(step: Int) {
        onboardingRepository.saveInt(KEY_PIN_LOGIN_STEP, step)

        when (step) {
            0 -> {
                // Start none
            }
            1 -> {
                phoneInputStep.postEmptyEvent()
            }
            2 -> {
                verificationStep.postEmptyEvent()
                // The SMS retriever is requested only with Play Services and a country that is
                // abroad. It is never set back to false here.
                if (playServicesUtility.isPlayServicesAvailable) {
                    selectedCountry?.let { country ->
                        if (country.isAbroad()) {
                            smsRetrieverRequest.value = true
                        }
                    }
                }
            }
            3 -> {
                verificationStep.postEmptyEvent()
            }
            4 -> {
                loadingStep.postEmptyEvent()
            }
            5 -> {
                statsModule.logEvent("onboarding_completed", null)
                // Unlike the other steps, completion is a plain value, so an observer that
                // attaches later still sees true.
                onboardingCompletedData.value = true
            }
            6 -> {
                restartStep.postEmptyEvent()
            }
            7 -> {
                invitationCodeStep.postEmptyEvent()
            }
            8 -> {
                askToCreateGroupStep.postEmptyEvent()
            }
        }
    }

    /**
     * Validation depends on selectedCountry, which is why a number is never checked while the
     * country's configuration is syncing.
     */
    private suspend fun isValidPhoneNumber(number: String): Boolean {
        return AppSupportedCountries.matchesPhoneNumber(number, selectedCountry, true)
    }

    /**
     * With no country yet, the picker opens with OnCountrySelectedIntent(true). onCountrySelected
     * calls this method again when the intent's isSignup is set, and by then a country has been
     * chosen. A country that is not abroad gets an error instead of the alternative login.
     */
    fun onAlternativeLoginClicked() {
        statsModule.logEvent("onboarding_alternative_login_start", null)

        selectedCountry?.let { country ->
            if (country.isAbroad()) {
                alternativeLoginRequest.postUnitEvent()
            } else {
                errorMessage.value = Event(R.string.login_alternative_not_supported)
            }
        } ?: run {
            countryPickerRequest.value = Event(OnCountrySelectedIntent(true))
        }
    }

    /**
     * Stops both timers and clears the saved number, lockdown end, wrong-PIN count and wait start.
     * It then returns to step 1, so the next onStart does not restore the old verification.
     */
    fun resetPhoneLogin() {
        lockdownRunning.value = false
        pinWaitTicker?.cancel()
        lockdownTicker?.cancel()
        onboardingRepository.apply {
            saveString(KEY_PIN_LOGIN_VALID_PHONENUMBER, "")
            phoneNumber = null
            saveLong(KEY_PIN_LOCKDOWN_UNTIL, 0)
            saveInt(KEY_PIN_WRONG_COUNT, 0)
            saveLong(KEY_PIN_WAIT_TIME_START, 0)
            saveString(KEY_PIN_LOGIN_VALID_PHONENUMBER, "")
            setPinLoginStep(1)
        }
        statsModule.logEvent("onboarding_wrong_phone", null)
    }

    /**
     * Returns true when codeLength is 6, meaning the input is handled, and false for any other
     * length. The code is submitted only when its stripped form has at least 4 characters and a
     * PIN has already been requested. isPinRequesting is raised here and cleared in verifyPinCode
     * once the server answers.
     */
    fun onPinInputChanged(codeLength: Int, currentCode: String): Boolean {
        when (codeLength) {
            6 -> {
                val pinCode = currentCode.stripNonNumeric()

                phoneNumber?.let { phoneNumber ->
                    if (pinCode.length >= 4) {
                        // Submit pin code
                        statsModule.logEvent("onboarding_pin_entered", null)
                        isPinRequesting.value = true
                        verifyPinCode(phoneNumber, pinCode)
                    }
                } ?: run {
                    // Wrong step: no phone number has been requested yet.
                    return true
                }

                return true
            }
        }
        return false
    }

    internal fun verifyPinCode(phoneNumber: PhoneNumber, pinCode: String) {
        viewModelScope.launch {
            // The PIN is confirmed for the number in the form it was requested with.
            val formattedNumber = selectedCountry?.let { phoneNumber.formatDisplay(it) } ?: phoneNumber.cleanPhoneNumber
            val response = onboardingRepository.verifyPinCode(formattedNumber, pinCode)
            isPinRequesting.value = false
            // Only Failure and NetworkError count as errors. Any other result saved the token, so
            // the user's data is loaded next.
            when (response) {
                is ResultApi.Failure -> handlePinRequestError(response.apiRequestException)
                is ResultApi.NetworkError -> phoneErrorMessage.value = Event(R.string.error_requesting_pinsms_no_connection)
                else -> {
                    // A successful PIN clears the wrong count, so a later login starts with the
                    // full number of attempts.
                    onboardingRepository.saveInt(KEY_PIN_WRONG_COUNT, 0)
                    setPinLoginStep(4)
                    downloadUserBasicData()
                }
            }
        }
    }

    /**
     * lockdownEnd is an epoch time in milliseconds. The ticker first fires after 100 ms and then
     * every 1000 ms. Input is locked at once, and onPinLockDown unlocks it when the end has
     * passed. If the end is already past, as with a stored 0, the first tick unlocks and moves to
     * step 2.
     */
    fun startPinLockdown(lockdownEnd: Long) {
        lockdownTicker?.cancel()
        lockdownTicker = ticker(1000, 100)
        onPinLockDown(lockdownEnd)
        inputUnlocked.value = Event(false)
    }

    /**
     * The coroutine reads lockdownTicker when it starts. startPinLockdown assigns the new channel
     * first, so this loop uses that channel and not the one just cancelled.
     */
    private fun onPinLockDown(lockdownEnd: Long) {
        viewModelScope.launch {
            val ticker = lockdownTicker ?: return@launch
            // Each tick rechecks the time left, and the loop only ends once lockdownEnd has passed.
            for (tick in ticker) {
                val msLeft = lockdownEnd - DateTime.now().millis
                if (msLeft > 0) {
                    // Share of the five-minute lockdown that has already passed, in percent: 60000
                    // ms left gives 100 - 20 = 80.
                    lockdownProgress.value = 100 - (msLeft * 100 / LOCKDOWN_TIME_IN_MS)
                    // Set on every tick, so a view that attaches mid-lockdown sees it running
                    // after at most one second.
                    lockdownRunning.value = true
                } else {
                    ticker.cancel()
                    // The count is reset before unlocking, so the next wrong PIN counts as 1 again
                    // and not as 6. Both stored times are reset before moving to step 2.
                    onboardingRepository.saveInt(KEY_PIN_WRONG_COUNT, 0)
                    onboardingRepository.saveLong(KEY_PIN_LOCKDOWN_UNTIL, 0)
                    onboardingRepository.saveLong(KEY_PIN_WAIT_TIME_START, 0)
                    lockdownRunning.value = false
                    setPinLoginStep(2)
                    inputUnlocked.value = Event(true)
                    break
                }
            }
        }
    }

    /**
     * Only the blank check happens here. A non-blank number goes back to the view through
     * submittedPhoneNumber, and no PIN is requested.
     */
    fun submitPhoneNumber(number: String) {
        statsModule.logEvent("onboarding_submit_phone", null)
        if (number.isBlank()) {
            phoneErrorMessage.postEvent(R.string.error_enter_phonenumber)
        } else {
            submittedPhoneNumber.postEvent(number)
        }
    }

    fun onPlayServicesPhoneNumberReceived(phoneNumber: String) {
        statsModule.logEvent("onboarding_autofilled_msisdn", null)
        playServicesPhoneNumberReceived(phoneNumber)
    }

    /**
     * With no resolved country, the raw number is stored and prefilled as received. Otherwise the
     * same ISO code is resolved again, which also resyncs the configuration and may send
     * savedPhoneNumber. The number is then formatted with the country prefix, and the field shows
     * it with phoneCountryCode removed. removePrefix leaves the text unchanged when it does not
     * start with that code.
     */
    private fun playServicesPhoneNumberReceived(phoneNumber: String) {
        viewModelScope.launch {
            val storedIsoCode = countryByIsoCode ?: run {
                googlePhoneNumber = phoneNumber
                prefilledPhoneNumberData.value = phoneNumber
                return@launch
            }
            selectCountryByISOCode(storedIsoCode.countryIsoCode)
            PhoneNumber.create(phoneNumber).formatWithPrefix(countryByIsoCode!!, false).let {
                googlePhoneNumber = it
                prefilledPhoneNumberData.value = it.removePrefix(countryByIsoCode!!.phoneCountryCode)
            }
        }
    }

    /**
     * Requires selectedCountry, because the number is formatted for it with !!. An unauthenticated
     * user gets requestPinSMSUnauthenticated, and anyone else gets requestPinAuthenticated. The QR
     * login is hidden while the request runs and is recomputed afterwards, whatever the result.
     */
    private suspend fun requestPinCode(phoneNumberString: String) {
        ExceptionReporter.reportMessage("requesting_pin_country $selectedCountry")
        val phoneNumber = PhoneNumber.create(phoneNumberString)
        val formattedNumber = phoneNumber.formatDisplay(selectedCountry!!)

        // This only reports a message and an exception; the PIN request still goes ahead.
        if (!serverEndpoint.urlApiHttpsEndpoint.contains("jak") && formattedNumber.startsWith("+62")) {
            ExceptionReporter.reportMessage("RequestPinCode for Indonesian user on ST2: [api: ${serverEndpoint.urlApiHttpsEndpoint}]")
            ExceptionReporter.reportException("Indonesian user on ST2", RuntimeException("Indonesian user on ST2"))
        }

        isPinRequesting.value = true
        qrLoginVisible.value = false

        val pinCodeResponse =
                if (currentUser.isUnauthenticatedLogin()) {
                    onboardingRepository.requestPinSMSUnauthenticated(formattedNumber)
                } else {
                    onboardingRepository.requestPinAuthenticated(formattedNumber)
                }

        when (pinCodeResponse) {
            is ResultApi.Success -> {
                // The number is kept only after the server accepts the request, which is what lets
                // onPinInputChanged submit a PIN from then on.
                this.phoneNumber = phoneNumber
                // A Success whose data is an AuthApi with isBetaAccessCodeRequired true goes to
                // step 7 for an invitation code. Any other Success data goes to step 2.
                setPinLoginStep(if ((pinCodeResponse.data as? AuthApi)?.isBetaAccessCodeRequired == true) 7 else 2)
                statsModule.logEvent("onboarding_phone_verification_done", null)
            }
            is ResultApi.SuccessEmpty -> {
                this.phoneNumber = phoneNumber
                setPinLoginStep(2)
                statsModule.logEvent("onboarding_phone_verification_done", null)
            }
            is ResultApi.Failure -> {
                val exception = pinCodeResponse.apiRequestException
                val runtimeException = RuntimeException(exception)

                ExceptionReporter.reportException("error1001_requesting_pin_failed", runtimeException)
                statsModule.logEvent("onboarding_pin_request_fail", null)

                val errorCode = exception.errorCode
                // For example, errorCode 400 shows error_invalid_phonenumber, 409 shows
                // error_sender_name, and 500 falls to the generic invalid-response message.
                phoneErrorMessage.value = Event(when(errorCode) {
                    400 -> R.string.error_invalid_phonenumber
                    409 -> R.string.error_sender_name
                    else -> R.string.error_requesting_pinsms_invalid_response
                })

                statsModule.logEvent("onboarding_phone_verification_fail", null)
            }
            is ResultApi.NetworkError -> {
                phoneErrorMessage.value = Event(R.string.error_requesting_pinsms_no_connection)
                statsModule.logEvent("onboarding_phone_verification_fail", null)
            }
        }
        isPinRequesting.value = false
        updateQrLoginVisibility(selectedCountry)
    }

    /**
     * Returns false and leaves selectedCountry unchanged when the code does not resolve.
     * countryByIsoCode and the QR visibility are still updated. On success it syncs the country's
     * configuration before setting the country, then sends any parked number.
     */
    private suspend fun selectCountryByISOCode(isoCode: String): Boolean {
        val country = appConfigSyncRepository.getCountryFromISOcode(isoCode)
        countryByIsoCode = country
        updateQrLoginVisibility(country)
        if (country == null) {
            return false
        }
        selectedCountryData.value = country
        syncAppConfigurationByCountry(country)
        setSelectedCountry(country)
        // The parked number is sent only after the sync, so it is checked against the newly
        // selected country. It is cleared afterwards so it is sent once.
        savedPhoneNumber?.let { number ->
            verifyAndRequestPinCode(number)
            savedPhoneNumber = null
        }
        return true
    }

    /**
     * For example, with onlySupportedCountries false and no country, this is true. With
     * onlySupportedCountries true, it is always false.
     */
    fun updateQrLoginVisibility(country: Country?) {
        qrLoginVisible.value =
                !onlySupportedCountries && (country == null || country.isAbroad())
    }

    /**
     * The start time is saved, so the countdown carries on across restarts. A new wait starts only
     * when the stored value is 0 or less. resendPhoneLogin(true), resetPhoneLogin and the end of a
     * lockdown all clear it.
     */
    fun startPinWaitTimer() {
        val startTime = onboardingRepository.getLong(0, KEY_PIN_WAIT_TIME_START)
        val exactTimer = if (startTime <= 0) DateTime.now().millis else startTime
        if (startTime <= 0) {
            onboardingRepository.saveLong(KEY_PIN_WAIT_TIME_START, exactTimer)
        }

        pinWaitTicker?.cancel()
        pinWaitTicker = ticker(1000, 100)
        viewModelScope.launch {
            val ticker = pinWaitTicker ?: return@launch
            for (tick in ticker) {
                // This is recomputed on every tick. Example: started at T with a resendDelayMillis
                // of 30 000 means resending is allowed from T + 30 s; until then the time left
                // shows as mm:ss.
                val msLeft = pinSmsModule.resendDelayMillis - (DateTime.now().millis - exactTimer)
                // The ticker keeps running after msLeft reaches zero until it is cancelled. The
                // text then stays at 00:00 because of the clamp below.
                resendAllowed.value = msLeft <= 0
                resendCountdownText.value = timeFormatter.print(msLeft.coerceAtLeast(0))
            }
        }
    }

    /**
     * The flag is raised only for the duration of the repository call. A Success is cast to
     * AppConfiguration. An incomplete configuration is only reported and is still used to fill
     * countriesData. A failed sync leaves countriesData unchanged and shows
     * error_countryconfig_sync. The response is returned to the caller either way.
     */
    suspend fun syncAppConfigurationByCountry(country: Country): ResultApi<Any?> {
        isSyncingAppConfig = true
        val response = appConfigSyncRepository.syncCountryAppConfiguration(country, false)
        isSyncingAppConfig = false
        if (response is ResultApi.Success) {
            val appConfiguration = response.data as AppConfiguration
            if (!appConfiguration.isComplete) {
                ExceptionReporter.reportMessage("OnboardingViewModel.appConfigurationSynced.fail: Invalid synced configuration.")
            }
            countriesData.value = filterCountries(appConfiguration.supportedCountries)
            checkIfOldAppVersion()
        } else {
            ExceptionReporter.reportMessage("OnboardingViewModel.appConfigurationSynced.fail: Fail to sync configuration.")
            errorMessage.value = Event(R.string.error_countryconfig_sync)
        }
        return response
    }

    /**
     * Checks if the app version is outdated. The event fires only for an outdated app; otherwise
     * nothing is emitted.
     */
    fun checkIfOldAppVersion() {
        // Runs after each successful sync, so every country change checks the version again.
        viewModelScope.launch {
            if (updateOldAppManager.lockOldAppVersion()) {
                pinCodeAllowed.postUnitEvent()
            }
        }
    }

    /**
     * Saving the ISO code lets onStart and setCountrySelector restore this country in a later
     * session.
     */
    fun setSelectedCountry(country: Country) {
        selectedCountry = country
        onboardingRepository.saveString(KEY_PIN_LOGIN_SELECTED_COUNTRY, country.countryIsoCode)
        selectedCountryData.value = country
    }

    /**
     * A valid number is saved before the request, so onStart and onPhoneNumberInputViewVisible can
     * restore it even if the request fails. An invalid number is reported with the current country
     * and the known numbers, and shows error_invalid_phonenumber.
     */
    private suspend fun verifyAndRequestPinCode(phoneNumber: String) {
        if (isValidPhoneNumber(phoneNumber)) {
            onboardingRepository.saveString(KEY_PIN_LOGIN_VALID_PHONENUMBER, phoneNumber)
            requestPinCode(phoneNumber)
        } else {
            phoneNumber.let {
                statsModule.logEvent("onboarding_phone_verification_invalid", null)

                val ex = RuntimeException("Invalid phone number")
                val countryId = selectedCountry?.countryId
                ExceptionReporter.reportException("Invalid phone number $phoneNumber, current country $countryId, phone from google account = $googlePhoneNumber, saved phone $savedPhoneNumber", ex)
            }
            phoneErrorMessage.postEvent(R.string.error_invalid_phonenumber)
            return
        }
    }

    fun onUnknownNumberClicked(useSim:Boolean) {
        if (!useSim) {
            openWhatIsMyNumber()
        } else {
            statsModule.logEvent("onboarding_click_unknown_number", null)

            val manager = simCardModule.telephonyManager
            val phoneNumberFromSIM = try {
                manager?.let {
                    val line1Number = it.line1Number ?: ""
                    if (!line1Number.isBlank()) {
                        // The SIM country ISO is lowercased before it is resolved.
                        SimCardModule.PhoneNumberFromSIM(line1Number, it.simOperatorName, it.simCountryIso.lowercase())
                    } else {
                        null
                    }
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
                null
            }
            phoneNumberFromSIM?.let { phoneNumberFromSIM ->
                whatIsMyPhoneNumberClicked(phoneNumberFromSIM)
            } ?: run {
                openWhatIsMyNumber()
            }
        }
    }

    /**
     * The country is resolved before the number is posted. The number is posted even when the ISO
     * code does not resolve.
     */
    private fun whatIsMyPhoneNumberClicked(phoneNumberFromSIM: SimCardModule.PhoneNumberFromSIM) {
        viewModelScope.launch {
            selectCountryByISOCode(phoneNumberFromSIM.countryISO)
            submittedPhoneNumber.postEvent(phoneNumberFromSIM.phoneNumber)
        }
    }

    /**
     * The country is resolved and synced before the intent is acted on, so a signup checks
     * isAbroad on the new country. A locked picker then requests the PIN for the number it was
     * opened with.
     */
    override fun onCountrySelected(intent: OnCountrySelectedIntent, selectableCountry: SelectableCountry) {
        statsModule.logEvent("onboarding_select_country", null)
        viewModelScope.launch {
            // Configuration is synced for the new country before the intent is acted on; a number
            // confirmed while it synced is sent then.
            selectCountryByISOCode(selectableCountry.country.countryIsoCode)

            when {
                intent.isSignup -> onAlternativeLoginClicked()
                intent.isLocked -> verifyAndRequestPinCode(intent.rawPhoneNumberInput)
            }
        }
    }

    /**
     * substringAfter falls back to the whole path when "/login/" is missing. For example,
     * "/login/123456" returns "123456" and stores it in deeplinkPath. "/login/abc", "/login/" and
     * "/login/9999999999" return null, because toIntOrNull rejects non-digits, blank text and
     * values beyond Int.
     */
    fun parseLoginDeeplink(uri: Uri): String? {
        val path = uri.path
        return path?.substringAfter("/login/", path)?.takeIf { path ->
            path.isNotNullOrBlank() && path.toIntOrNull() != null
        }?.let {
            deeplinkPath = it
            statsModule.logEvent("login_pin_from_deeplink", null)
            it
        }
    }

    /**
     * The flags are set before the coroutine starts, so the view shows loading at once.
     * downloadFailed is cleared, so a retry hides the earlier failure.
     */
    fun downloadUserBasicData() {
        isDownloadingUserData.value = true
        downloadFailed.value = false
        viewModelScope.launch {
            hasPendingRequest = true
            // Throws if no country is selected. Each progress status is forwarded to
            // syncProgressEvent.
            val result = syncBasicData.syncBasicDataFirstTimeAfterLogin(selectedCountry!!, currentUser, DownloadUserBasicDataUpdateProgress(this@OnboardingViewModel))
            isDownloadingUserData.value = false
            hasPendingRequest = false
            if (result is ResultApi.Success) {
                statsModule.logEvent("successful_login", null)
                statsModule.logEvent("login_successfully_completed", null)
                // A user without a nickname completes onboarding in the user data form (step 5);
                // a known user goes back through the launcher (step 6). Any other result shows the
                // download failure.
                if (currentUser.nickname.isBlank()) {
                    setPinLoginStep(5)
                } else {
                    setPinLoginStep(6)
                }
            } else {
                downloadFailed.value = true
            }
        }
    }

    /**
     * Returns the same key-to-country map as AppSupportedCountries.countries, filtered only when
     * onlySupportedCountries is set.
     */
    private fun filterCountries(countries: AppSupportedCountries) =
            if (onlySupportedCountries) {
                countries.countries.filter { entry ->
                    entry.value.isAbroad()
                }
            } else {
                countries.countries
            }

    /**
     * The number lookup needs Play Services. Without it, the user gets an error instead of the
     * request.
     */
    fun openWhatIsMyNumber() {
        if (playServicesUtility.isPlayServicesAvailable) {
            whatIsMyNumberRequest.postUnitEvent()
        } else {
            errorMessage.postEvent(R.string.error_no_google_play_services)
        }
    }

    /**
     * Requests an id for an unregistered user. A Success also reports device properties and posts
     * userIdFound; any other result posts userIdNotFound. isCheckingUserId covers only the
     * request.
     */
    private suspend fun getUserIdOnST3Country() {
        isCheckingUserId.value = true
        val response = onboardingRepository.requestIdForUnregisteredUser()
        isCheckingUserId.value = false

        when (response) {
            is ResultApi.Success -> {
                statsModule.reportDeviceProperties()
                userIdFound.postEvent(Unit)
            }
            else -> {
                userIdNotFound.postEvent(Unit)
            }
        }
    }

    /**
     * Error code 400 counts as a wrong PIN. For example, a stored count of 3 becomes 4 and shows 1
     * attempt left. A count of 4 becomes 5, which saves a lockdown ending now plus 300000 ms and
     * locks input. The PIN field is cleared in both cases. Any other code is reported and shows
     * the no-connection message.
     */
    private fun handlePinRequestError(apiRequestException: ApiException) {
        when (apiRequestException.errorCode) {
            // BAD REQUEST - Wrong pin code
            400 -> {
                statsModule.logEvent("onboarding_pin_wrong", null)

                onboardingRepository.apply {
                    val pinCount = getInt(0, KEY_PIN_WRONG_COUNT) + 1
                    saveInt(KEY_PIN_WRONG_COUNT, pinCount)

                    inputUnlocked.apply {
                        if (pinCount >= MAX_WRONG_PIN_COUNT) {
                            val lockdownEnd = DateTime.now().millis + LOCKDOWN_TIME_IN_MS.toLong()
                            saveLong(KEY_PIN_LOCKDOWN_UNTIL, lockdownEnd)
                            // This is saved directly rather than through setPinLoginStep, so no
                            // step event is posted. The lockdown is shown through inputUnlocked
                            // instead.
                            saveInt(KEY_PIN_LOGIN_STEP, 3)
                            startPinLockdown(lockdownEnd)
                            value = Event(false)
                        } else {
                            pinAttemptsLeft.postEvent(MAX_WRONG_PIN_COUNT - pinCount)
                            value = Event(true)
                        }
                    }
                    prefilledPinCodeData.postEvent("")
                }
            }
            // Unknown error
            else -> {
                statsModule.logEvent("onboarding_pin_fail", null)

                ExceptionReporter.reportThrowable(RuntimeException("EnterPin-RequestFailed code-${apiRequestException.errorCode}"))
                phoneErrorMessage.value = Event(R.string.error_requesting_pinsms_no_connection)
            }
        }
    }

    /**
     * Each attempt that resolves a country also syncs its configuration. An attempt that fails
     * still resets countryByIsoCode and the QR visibility. The first code that resolves wins: the
     * saved code, otherwise the SIM code, then the device locale, then "id".
     */
    private suspend fun setCountrySelector() {
        val appConfigurationResult = appConfigSyncRepository.getAppConfiguration()
        val countries = appConfigurationResult.supportedCountries

        val simCountry = this.simCardModule.simCountryCode
        // getByIsoCode accepts the SIM code only if it is among the configuration's countries. The
        // result is lowercased before the comparison below.
        val simCountryIso = countries.getByIsoCode(simCountry)?.countryIsoCode?.lowercase()
        countrySelectionDisabled.value = simCountryIso != null &&
                (simCountryIso == "id" || simCountryIso == "in")

        countriesData.value = filterCountries(countries)

        // A country saved from a previous session takes precedence over the SIM country, unless it is blank
        val savedCountryIso = onboardingRepository.getString("", KEY_PIN_LOGIN_SELECTED_COUNTRY)
        val countryISO =     if (!savedCountryIso.isBlank()) {
            savedCountryIso
        } else {
            simCountry
        }

        // A country resolved from the saved or SIM code keeps the value computed above.
        if (selectCountryByISOCode(countryISO)) return

        // Fall back to the country of the device locale, then to Indonesia
        if (!selectCountryByISOCode(Locale.getDefault().country)) {
            selectCountryByISOCode("id")
        }

        // Country selection is enabled whenever the saved or SIM country did not resolve.
        countrySelectionDisabled.value = false
    }

    /**
     * Returns step 1 when no step has been saved.
     */
    fun getPinLoginStep(): Int = onboardingRepository.getInt(1, KEY_PIN_LOGIN_STEP)

    fun hasLoggedInUser(): Boolean = currentUser.isLogin()

    /**
     * Cancelling the channels also ends the loops that read them. viewModelScope is cancelled by
     * the ViewModel itself.
     */
    override fun onCleared() {
        pinWaitTicker?.cancel()
        lockdownTicker?.cancel()
        super.onCleared()
    }

    fun amplitude(eventName: String) {
        statsModule.logEvent(eventName, null)
    }

    fun onStart() {
        viewModelScope.launch {
            // If the stored country or phone number is missing, step 1 is used whatever the stored
            // step was.
            var stepIndex = getPinLoginStep()

            val countryISO = onboardingRepository.getString("", KEY_PIN_LOGIN_SELECTED_COUNTRY)
            val country = appConfigSyncRepository.getCountryFromISOcode(countryISO)
            if (country != null) {
                setSelectedCountry(country)
            } else {
                stepIndex = 1
            }
            val phoneNumberString = onboardingRepository.getString("", KEY_PIN_LOGIN_VALID_PHONENUMBER)
            if (phoneNumberString.isNotNullOrBlank()) {
                phoneNumber = PhoneNumber.create(phoneNumberString)
            } else {
                stepIndex = 1
            }
            // Posting the restored step again sends the view to the right screen. Step 3 restarts
            // the lockdown from the saved end, and step 4 resumes the download unless one is
            // already running.
            setPinLoginStep(stepIndex)
            when (stepIndex) {
                3 -> startPinLockdown(onboardingRepository.getLong(0L, KEY_PIN_LOCKDOWN_UNTIL))
                4 -> if (!hasPendingRequest) downloadUserBasicData()
            }
        }
    }

    /**
     * Checks for transparent login, and if a user is found log in.
     */
    fun checkAutomaticLogin() {
        // Only a Success with a token acts. The token is saved before step 4 and the download, so
        // the sync runs as the logged-in user. Any other result changes nothing.
        viewModelScope.launch {
            // Check if we have a possibly automatic login
            val result = onboardingRepository.startTransparentAuth()

            if (result is ResultApi.Success && result.data.hasToken()) {
                currentUser.saveToken(result.data.response.getString("token"))
                setPinLoginStep(4)
                downloadUserBasicData()
            }
        }
    }

    /**
     * Called when the phone number input is shown; restores the last valid phone number.
     */
    fun onPhoneNumberInputViewVisible() {
        // The country selector runs first and suspends through the configuration sync. Only then
        // is the saved valid number prefilled, so it appears next to its country.
        viewModelScope.launch {
            setCountrySelector()

            val validPhoneNumber = onboardingRepository.getString("", KEY_PIN_LOGIN_VALID_PHONENUMBER)
            if (!validPhoneNumber.isBlank()) {
                prefilledPhoneNumberData.value = validPhoneNumber
            }
        }
    }

    /**
     * Opens the picker with a default intent, so onCountrySelected only selects the country.
     */
    fun requestCountry() {
        countryPickerRequest.value = Event(OnCountrySelectedIntent())
    }

    /**
     * Runs an action relating to loading or sending a phone number. Only the keyboard Done action
     * is handled.
     */
    fun onPhoneNumberAction(action: Int, phoneNumber: String) {
        if (action != EditorInfo.IME_ACTION_DONE) return
        viewModelScope.launch {
            when {
                // The number is held until the sync finishes, and selectCountryByISOCode sends it.
                // isCheckingUserId is raised to show that something is pending.
                isSyncingAppConfig -> {
                    isCheckingUserId.value = true
                    savedPhoneNumber = phoneNumber
                }
                selectedCountry != null -> {
                    verifyAndRequestPinCode(phoneNumber)
                }
                else -> {
                    // The picker opens locked with the raw number, so onCountrySelected requests
                    // the pin.
                    countryPickerRequest.postEvent(OnCountrySelectedIntent(isLocked = true, rawPhoneNumberInput = phoneNumber))
                }
            }
        }
    }

    /**
     * The user declined the number shown for confirmation: the number field takes focus again.
     */
    fun onPhoneNumberEditRequestCanceled() {
        inputUnlocked.value = Event(true)
    }

    /**
     * An ISO code that is not in the configuration's countries does nothing. Otherwise the country
     * is selected and synced, and the number is prefilled without its calling code, as in
     * playServicesPhoneNumberReceived.
     */
    fun phoneNumberFromSIMSelected(phoneNumber: SimCardModule.PhoneNumberFromSIM) {
        viewModelScope.launch {
            val country = appConfigSyncRepository.getAppConfiguration().supportedCountries.getByIsoCode(phoneNumber.countryISO)
            if (country != null) {
                selectCountryByISOCode(country.countryIsoCode)
                val formatted = PhoneNumber.create(phoneNumber.phoneNumber).formatWithPrefix(country, false)
                prefilledPhoneNumberData.value = formatted.removePrefix(country.phoneCountryCode)
            }
        }
    }

    /**
     * Both this and onRetryLoadUser run the same id request for an unregistered user.
     */
    fun onOpenQrDialogClick() {
        viewModelScope.launch { getUserIdOnST3Country() }
    }

    fun onRetryLoadUser() {
        viewModelScope.launch { getUserIdOnST3Country() }
    }

    /**
     * Requests a new PIN for the same number. With deleteSmsPin the resend wait starts again.
     */
    fun resendPhoneLogin(deleteSmsPin: Boolean) {
        // Clearing the stored start makes startPinWaitTimer start a fresh wait once the request
        // has finished, whatever its result.
        if (deleteSmsPin) {
            pinWaitTicker?.cancel()
            onboardingRepository.saveLong(KEY_PIN_WAIT_TIME_START, 0)
        }
        viewModelScope.launch {
            requestPinCode(phoneNumber?.cleanPhoneNumber ?: "")
            if (deleteSmsPin) startPinWaitTimer()
        }
    }

    /**
     * Suspends for as long as the events flow is collected, so the caller's coroutine scope
     * decides when collection stops.
     */
    suspend fun onPinCodeInputViewVisible() {
        pinSmsModule.events.collect(PinCodeMessageCollector(this))
    }

    /**
     * isPinRequesting is raised before the coroutine starts and is cleared by
     * confirmInvitationCode. confirmed is always false here, so an invalid code shows
     * pin_field_beta_invalid.
     */
    fun enterInvitationCodeClicked(betaAccessCode: String) {
        isPinRequesting.value = true
        viewModelScope.launch { confirmInvitationCode(betaAccessCode, false) }
    }

    /**
     * Requires both phoneNumber and selectedCountry, because it formats the number with !!. The
     * code is trimmed before sending. isSent moves to step 2. isInvalidBetaAccessCode shows an
     * error only when not confirmed. Any other Success shows pin_wrong_invitation_code, and any
     * other result shows pin_request_failed.
     */
    private suspend fun confirmInvitationCode(betaAccessCode: String, confirmed: Boolean) {
        val result = onboardingRepository.verifyInvitationCode(phoneNumber!!.formatDisplay(selectedCountry!!), betaAccessCode.trim())
        when (result) {
            is ResultApi.Success -> {
                when {
                    result.data.isSent -> {
                        setPinLoginStep(2)
                    }
                    result.data.isInvalidBetaAccessCode -> {
                        if (!confirmed) {
                            phoneErrorMessage.value = Event(R.string.pin_field_beta_invalid)
                        }
                    }
                    else -> {
                        phoneErrorMessage.value = Event(R.string.pin_wrong_invitation_code)
                    }
                }
            }
            else -> {
                phoneErrorMessage.value = Event(R.string.pin_request_failed)
            }
        }

        isPinRequesting.value = false
    }
}
