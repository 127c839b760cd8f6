package se.elvivel.android.ui.onboarding

import android.net.Uri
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
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi
import java.util.Locale

class OnboardingViewModel(
        private val syncBasicData: SyncBasicData,
        private val simCardModule: SimCardModule,
        private val connectivityWatcher: ConnectivityWatcher,
        private val statsModule: StatsModule,
        private val serverEndpoint: ServerEndpoint,
        private val onboardingRepository: OnboardingRepository,
        private val appConfigSyncRepository: AppConfigSyncRepository,
        private val currentUser: CurrentUser,
        private val exceptionReporter: ExceptionReporter,
        private val timerProvider: TimerProvider,
        private val localeUtils: LocaleUtils,
        private val playServicesUtility: PlayServicesUtility,
        private val updateOldAppManager: UpdateOldAppManager,
        private val pinSmsModule: PinSMSModule,
        requestManagerModule: FeatureGate,
        repository: Repository) :
        ViewModel(), CountryPickerListener {

    private var selectedCountry: Country? = null
    private var phoneNumber: PhoneNumber? = null
    private var deeplinkPath: String? = null
    private var pinWaitTicker: ReceiveChannel<Unit>? = null
    private var lockdownTicker: ReceiveChannel<Unit>? = null

    private var hasPendingRequest = false
    private var isSyncingAppConfig = false

    val selectedCountryData = MutableLiveData<Country?>()
    val countriesData = MutableLiveData<Map<String, Country>?>()
    val errorMessage = MutableLiveData<Event<Int>>()
    val phoneErrorMessage = MutableLiveData<Event<Int>>()
    val isPinRequesting = MutableLiveData<Boolean>()
    val phoneVerifiedData = MutableLiveData<Boolean>()
    val pinLoginSuccessData = MutableLiveData<Boolean>()
    val autoLoginCompletedData = MutableLiveData<Boolean>()
    val showRetryData = MutableLiveData<Boolean>()
    val pinAttemptsLeft = MutableEventLiveData<Int>()
    val isDownloadingUserData = MutableLiveData<Boolean>()
    val pinRequestSentData = MutableLiveData<Boolean>()
    val countryPickerRequest = MutableLiveData<Event<OnCountrySelectedIntent>>()
    val pinInputCleared = MutableEventLiveData<String>()
    val pinLockdownState = MutableLiveData<Event<Boolean>>()
    val downloadFailed = MutableLiveData<Boolean>()
    val phoneInputStep = MutableLiveData<Event<Unit>>()
    val autofillStep = MutableLiveData<Event<Unit>>()
    val verificationStep = MutableLiveData<Event<Unit>>()
    val pinStep = MutableLiveData<Event<Unit>>()
    val wrongPinStep = MutableLiveData<Event<Unit>>()
    val onboardingCompletedData = MutableLiveData<Boolean>()
    val alternativeLoginStep = MutableLiveData<Event<Unit>>()
    val showAlternativeLogin = MutableLiveData<Boolean>()
    val phoneNumberRemembered = MutableLiveData<Boolean>()
    val verifyingPhone = MutableLiveData<Boolean>()
    val showIndonesiaHint = MutableLiveData<Boolean>()
    val phoneVerified = MutableLiveData<Boolean>()
    val otherCountryPrompt = MutableLiveData<Boolean>()
    val isCheckingUserId = MutableLiveData<Boolean>()
    val userIdFound = MutableLiveData<Event<Unit>>()
    val userIdNotFound = MutableLiveData<Event<Unit>>()
    val isContinueEnabled = MutableLiveData<Boolean>()
    val alternativeLoginRequest = MutableEventUnitLiveData()
    val pinCodeAllowed = MutableLiveData<Boolean>()
    val pinCodeInvalid = MutableLiveData<Boolean>()
    val submittedPhoneNumber = MutableLiveData<Event<String>>()
    val pinSubmitted = MutableEventLiveData<String>()
    val whatIsMyNumberRequest = MutableEventUnitLiveData()
    val pinRequestFailed = MutableLiveData<Boolean>()

    private var savedPhoneNumber: String? = null

    companion object {
        /**
         * These keys address persisted state. Renaming one loses the value stored in earlier
         * sessions.
         */
        private const val KEY_PIN_WAIT_TIME_START = "pin_wait_pin_time_start_time"
        private const val KEY_PIN_LOGIN_SELECTED_COUNTRY = "pin_login_selected_country"
        private const val KEY_PIN_LOGIN_VALID_PHONENUMBER = "pin_login_valid_phonenumber"
        /**
         * 1000 * 60 * 5 = 300 000 ms.
         */
        private const val LOCKDOWN_TIME_IN_MS = 1000 * 60 * 5 // 5 min
        private const val KEY_PIN_LOCKDOWN_UNTIL = "pin_lockdown_until"
        private const val MAX_WRONG_PIN_COUNT = 5
        private const val KEY_PIN_WRONG_COUNT = "pin_wrong_count"
        private const val KEY_PIN_LOGIN_STEP = "pin_login_step"
    }

    private var countryByIsoCode: Country? = null

    private var onlySupportedCountries = false

    /**
     * This is read only in the invalid-number report.
     */
    private var googlePhoneNumber: String = ""

    private val timeFormatter by lazy { DateTimeFormat.forPattern("mm:ss") }

    /**
     * The step is persisted before it is dispatched. Steps 2 and 3 both show verification, and
     * step 0 is only saved.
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
                // The alternative login is shown only with Play Services and a country that is
                // abroad. It is never set back to false here.
                if (playServicesUtility.isPlayServicesAvailable()) {
                    selectedCountry?.let { country ->
                        if (country.isAbroad()) {
                            showAlternativeLogin.value = true
                        }
                    }
                }
            }
            3 -> {
                verificationStep.postEmptyEvent()
            }
            4 -> {
                pinStep.postEmptyEvent()
            }
            5 -> {
                statsModule.logEvent("onboarding_completed", null)
                onboardingCompletedData.value = true
            }
            6 -> {
                wrongPinStep.postEmptyEvent()
            }
            7 -> {
                autofillStep.postEmptyEvent()
            }
            8 -> {
                alternativeLoginStep.postEmptyEvent()
            }
        }
    }

    private suspend fun isValidPhoneNumber(number: String): Boolean {
        return appConfigSyncRepository.getAppConfiguration().supportedCountries
                .matchesPhoneNumber(number, selectedCountry, true)
    }

    fun onAlternativeLoginClicked() {
        statsModule.logEvent("onboarding_alternative_login_start", null)

        selectedCountry?.let { country ->
            if (country.isAbroad()) {
                alternativeLoginRequest.postUnitEvent()
            } else {
                errorMessage.value = Event(R.string.login_alternative_not_supported)
            }
        } ?: run {
            // The signup flag makes onCountrySelected call this method again once a country is
            // picked.
            countryPickerRequest.value = Event(OnCountrySelectedIntent(true))
        }
    }

    fun resetPhoneLogin() {
        showRetryData.value = false
        pinWaitTicker?.cancel()
        lockdownTicker?.cancel()
        // Cancels both timers and clears every stored PIN state, so a new number starts with no
        // wait, no wrong count and no lockdown.
        onboardingRepository.apply {
            saveString(KEY_PIN_LOGIN_VALID_PHONENUMBER, "")
            phoneNumber = null
            saveInt(KEY_PIN_LOCKDOWN_UNTIL, 0)
            saveInt(KEY_PIN_WRONG_COUNT, 0)
            saveLong(KEY_PIN_WAIT_TIME_START, 0)
            saveString(KEY_PIN_LOGIN_VALID_PHONENUMBER, "")
            setPinLoginStep(1)
        }
        statsModule.logEvent("onboarding_wrong_phone", null)
    }

    fun onPinInputChanged(inputMask: Int, newValue: String): Boolean {
        when (inputMask) {
            6 -> {
                // Non-digits are stripped first, so "12-34" counts as four digits. Any change that
                // leaves four or more digits submits the PIN, including "12345" after "1234".
                val pinCode = newValue.stripNonNumeric()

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

    private fun verifyPinCode(phoneNumber: PhoneNumber, pinCode: String) {
        viewModelScope.launch {
            val response = onboardingRepository.verifyPinCode(phoneNumber, pinCode)
            // This is cleared before branching so the progress indicator stops on every outcome.
            isPinRequesting.value = false
            // Only Failure and NetworkError count as errors. Any other result goes on to the user
            // id lookup.
            when (response) {
                is ResultApi.Failure -> handlePinRequestError(response.apiRequestException)
                is ResultApi.NetworkError -> phoneErrorMessage.value = Event(R.string.error_requesting_pinsms_no_connection)
                else -> getUserIdOnST3Country()
            }
        }
    }

    fun startPinLockdown(lockdownEnd: Long) {
        // The first tick comes after 100 ms and then one every 1000 ms. The end time is checked on
        // each tick, so unlocking can lag by up to about a second.
        lockdownTicker = ticker(1000, 100)
        onPinLockDown(lockdownEnd)
        // Locks the UI at once instead of waiting for the first tick.
        pinLockdownState.value = Event(false)
    }

    private fun onPinLockDown(lockdownEnd: Long) {
        viewModelScope.launch {
            val ticker = lockdownTicker ?: return@launch
            for (tick in ticker) {
                if (DateTime.now().millis >= lockdownEnd) {
                    ticker.cancel()
                    // The count is reset before unlocking, so the next wrong PIN counts as 1 again
                    // and not as 6.
                    onboardingRepository.saveInt(KEY_PIN_WRONG_COUNT, 0)
                    pinLockdownState.value = Event(true)
                    break
                }
            }
        }
    }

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

    private fun playServicesPhoneNumberReceived(phoneNumber: String) {
        viewModelScope.launch {
            // This is stored before validation so that the invalid-number report includes it.
            googlePhoneNumber = phoneNumber
            verifyAndRequestPinCode(phoneNumber)
        }
    }

    private suspend fun requestPinCode(phoneNumberString: String) {
        ExceptionReporter.recordMessage("requesting_pin_country $selectedCountry")
        val phoneNumber = PhoneNumber.create(phoneNumberString)
        // selectedCountry must be set before a PIN is requested; the !! throws a
        // NullPointerException if no country has been chosen.
        val formattedNumber = phoneNumber.formatDisplay(selectedCountry!!)

        // This only records a report. The PIN request still goes ahead for +62 numbers when the
        // endpoint does not contain "jak".
        if (!serverEndpoint.apiEndpoint.contains("jak") && formattedNumber.startsWith("+62")) {
            ExceptionReporter.recordMessage("RequestPinCode for Indonesian user on ST2: [api: ${serverEndpoint.apiEndpoint}]")
            ExceptionReporter.recordException("Indonesian user on ST2", RuntimeException("Indonesian user on ST2"))
        }

        isPinRequesting.value = true
        isContinueEnabled.value = false

        val pinCodeResponse =
                if (currentUser.isUnauthenticatedLogin()) {
                    onboardingRepository.requestPinSMSUnauthenticated(formattedNumber)
                } else {
                    onboardingRepository.requestPinAuthenticated(formattedNumber)
                }

        when (pinCodeResponse) {
            is ResultApi.Success -> {
                // phoneNumber is only assigned once a PIN SMS request succeeds, so
                // onPinInputChanged ignores PIN input until then.
                this.phoneNumber = phoneNumber
                // A Success whose data is an AuthApi that requires a beta access code goes to step
                // 7 (autofill). Any other Success, and SuccessEmpty, goes to step 2.
                setPinLoginStep(if ((pinCodeResponse.data as? AuthApi)?.isBetaAccessCodeRequired() == true) 7 else 2)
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

                ExceptionReporter.recordException("error1001_requesting_pin_failed", runtimeException)
                statsModule.logEvent("onboarding_pin_request_fail", null)

                val errorCode = exception.errorCode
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
        // All branches fall through to here, so the progress state and the continue button are
        // restored after every outcome.
        isPinRequesting.value = false
        updateContinueButton(selectedCountry)
    }

    private suspend fun selectCountryByISOCode(isoCode: String): Boolean {
        val country = appConfigSyncRepository.getCountryByIsoCode(isoCode)
        // The continue button is updated even when the ISO code is not found. A null country
        // enables it unless only supported countries are allowed.
        countryByIsoCode = country
        updateContinueButton(country)
        if (country == null) {
            return false
        }
        selectedCountryData.value = country
        // The configuration is synced before the country is stored and before any saved number is
        // checked against it.
        syncAppConfigurationByCountry(country)
        setSelectedCountry(country)
        // savedPhoneNumber is cleared only after the request, so it still appears in the
        // invalid-number report made during that call.
        savedPhoneNumber?.let { number ->
            verifyAndRequestPinCode(number)
            savedPhoneNumber = null
        }
        return true
    }

    fun updateContinueButton(country: Country?) {
        // When onlySupportedCountries is true this is always false. Otherwise it is false only for
        // a selected country that is not abroad.
        isContinueEnabled.value =
                !onlySupportedCountries && (country == null || country.isAbroad())
    }

    fun startPinWaitTimer() {
        // A value of 0 or less means no timer is running. The start time is saved only the first
        // time, so calling this again resumes the existing countdown instead of restarting it.
        val startTime = onboardingRepository.getLong2(0, KEY_PIN_WAIT_TIME_START)
        val exactTimer = if (startTime <= 0) DateTime.now().millis else startTime
        if (startTime <= 0) {
            onboardingRepository.saveLong(KEY_PIN_WAIT_TIME_START, exactTimer)
        }

        pinWaitTicker = ticker(1000, 100)
        viewModelScope.launch {
            val ticker = pinWaitTicker ?: return@launch
            for (tick in ticker) {
                // This is recomputed on every tick. Example: started at T with a resendDelayMillis
                // of 30 000 means retry shows from T + 30 s.
                showRetryData.value = DateTime.now().millis - exactTimer >= pinSmsModule.resendDelayMillis
            }
        }
    }

    suspend fun syncAppConfigurationByCountry(country: Country): ResultApi<Any?> {
        isSyncingAppConfig = true
        val response = appConfigSyncRepository.syncCountryAppConfiguration(country, false)
        isSyncingAppConfig = false
        if (response is ResultApi.Success) {
            // The cast throws ClassCastException if a Success carries something other than an
            // AppConfiguration. An incomplete configuration is only reported and is still used.
            val appConfiguration = response.data as AppConfiguration
            if (!appConfiguration.isComplete()) {
                ExceptionReporter.recordMessageForException("OnboardingViewModel.appConfigurationSynced.fail: Invalid synced configuration.")
            }
            countriesData.value = filterCountries(appConfiguration.supportedCountries)
            checkIfOldAppVersion()
        } else {
            ExceptionReporter.recordMessageForException("OnboardingViewModel.appConfigurationSynced.fail: Fail to sync configuration.")
            errorMessage.value = Event(R.string.error_countryconfig_sync)
        }
        return response
    }

    private fun checkIfOldAppVersion() {
        viewModelScope.launch {
            updateOldAppManager.checkIfOldAppVersion()
        }
    }

    fun setSelectedCountry(country: Country) {
        selectedCountry = country
        onboardingRepository.saveString(KEY_PIN_LOGIN_SELECTED_COUNTRY, country.countryIsoCode)
        selectedCountryData.value = country
    }

    private suspend fun verifyAndRequestPinCode(phoneNumber: String) {
        if (isValidPhoneNumber(phoneNumber)) {
            // The number is saved once it passes validation, before the request, so it is kept
            // even if the request then fails.
            onboardingRepository.saveString(KEY_PIN_LOGIN_VALID_PHONENUMBER, phoneNumber)
            requestPinCode(phoneNumber)
        } else {
            phoneNumber.let {
                statsModule.logEvent("onboarding_phone_verification_invalid", null)

                val ex = RuntimeException("Invalid phone number")
                val countryId = selectedCountry?.countryId
                ExceptionReporter.recordException("Invalid phone number $phoneNumber, current country $countryId, phone from google account = $googlePhoneNumber, saved phone $savedPhoneNumber", ex)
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

            val manager = simCardModule.getTelephonyManager()
            // Reading line1Number can throw SecurityException without phone permission. That case,
            // a blank number, and a missing TelephonyManager all fall back to openWhatIsMyNumber.
            val phoneNumberFromSIM = try {
                manager?.let {
                    val line1Number = it.line1Number ?: ""
                    if (!line1Number.isBlank()) {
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

    private fun whatIsMyPhoneNumberClicked(phoneNumberFromSIM: SimCardModule.PhoneNumberFromSIM) {
        viewModelScope.launch {
            // The SIM country is selected first so the submitted number is checked against it.
            // Selection failure is ignored and the number is still posted.
            selectCountryByISOCode(phoneNumberFromSIM.countryIso)
            submittedPhoneNumber.postEvent(phoneNumberFromSIM.phoneNumber)
        }
    }

    override fun onCountrySelected(intent: OnCountrySelectedIntent, selectableCountry: SelectableCountry) {
        statsModule.logEvent("onboarding_select_country", null)
        viewModelScope.launch {
            // Alternative login is triggered only when the country resolved and the picker was
            // opened for signup.
            if (selectCountryByISOCode(selectableCountry.country.countryIsoCode) && intent.isSignup) {
                onAlternativeLoginClicked()
            }
        }
    }

    private fun parseLoginDeeplink(uri: Uri): String? {
        val path = uri.path
        // If "/login/" is missing, substringAfter returns the whole path, which then fails the
        // numeric check. Example: "/login/1234" gives "1234", while "/login/12/34" and "/1234"
        // give null. Digits beyond the Int range are also rejected.
        return path?.substringAfter("/login/", path)?.takeIf { path ->
            path.isNotNullOrBlank() && path.toIntOrNull() != null
        }?.let {
            deeplinkPath = it
            statsModule.logEvent("login_pin_from_deeplink", null)
            it
        }
    }

    fun downloadUserBasicData() {
        isDownloadingUserData.value = true
        downloadFailed.value = false
        val updateProgress = { inProgress: Boolean ->
            isDownloadingUserData.postValue(inProgress)
        }
        viewModelScope.launch {
            val result = syncBasicData.downloadUserBasicData(updateProgress)
            isDownloadingUserData.value = false
            if (result is ResultApi.Success) {
                // Only a Success completes onboarding. Any other result shows the download
                // failure.
                setPinLoginStep(5)
            } else {
                downloadFailed.value = true
            }
        }
    }

    private fun filterCountries(countries: AppSupportedCountries) =
            if (onlySupportedCountries) {
                countries.countries.filter { entry ->
                    entry.value.isAbroad()
                }
            } else {
                countries.countries
            }

    fun openWhatIsMyNumber() {
        if (playServicesUtility.isPlayServicesAvailable()) {
            whatIsMyNumberRequest.postUnitEvent()
        } else {
            errorMessage.postEvent(R.string.error_no_google_play_services)
        }
    }

    private suspend fun getUserIdOnST3Country() {
        isCheckingUserId.value = true
        val response = onboardingRepository.fetchUserId()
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

    private fun handlePinRequestError(apiRequestException: ApiException) {
        // Only 400 counts as a wrong PIN. Every other code is reported and shown as a connection
        // error without touching the counter.
        when (apiRequestException.errorCode) {
            // BAD REQUEST - Wrong pin code
            400 -> {
                statsModule.logEvent("onboarding_pin_wrong", null)

                onboardingRepository.apply {
                    // The wrong-PIN count is persisted, so it survives restarts. With
                    // MAX_WRONG_PIN_COUNT = 5, wrong PINs 1 to 4 post 4, 3, 2 and 1 attempts left,
                    // and the fifth starts a lockdown.
                    val pinCount = getInt2(0, KEY_PIN_WRONG_COUNT) + 1
                    saveInt(KEY_PIN_WRONG_COUNT, pinCount)

                    pinLockdownState.apply {
                        if (pinCount >= MAX_WRONG_PIN_COUNT) {
                            // Example: if the fifth wrong PIN arrives at 1 000 000 ms, the
                            // lockdown ends at 1 000 000 + 300 000 = 1 300 000 ms.
                            val lockdownEnd = DateTime.now().millis + LOCKDOWN_TIME_IN_MS.toLong()
                            saveLong(KEY_PIN_LOCKDOWN_UNTIL, lockdownEnd)
                            // This is saved directly rather than through setPinLoginStep, so no
                            // step event is posted. The lockdown is shown through pinLockdownState
                            // instead.
                            saveInt(KEY_PIN_LOGIN_STEP, 3)
                            startPinLockdown(lockdownEnd)
                            value = Event(false)
                        } else {
                            pinAttemptsLeft.postEvent(MAX_WRONG_PIN_COUNT - pinCount)
                            value = Event(true)
                        }
                    }
                    // The PIN field is cleared after every wrong PIN, whether or not a lockdown
                    // started.
                    pinInputCleared.postEvent("")
                }
            }
            // Unknown error
            else -> {
                statsModule.logEvent("onboarding_pin_fail", null)

                ExceptionReporter.recordThrowable(RuntimeException("EnterPin-RequestFailed code-${apiRequestException.errorCode}"))
                phoneErrorMessage.value = Event(R.string.error_requesting_pinsms_no_connection)
            }
        }
    }

    private suspend fun setCountrySelector() {
        val appConfigurationResult = appConfigSyncRepository.getAppConfiguration()
        val countries = appConfigurationResult.supportedCountries

        val simCountry = this.simCardModule.getSimCountryCode()
        val simCountryIso = countries.getByIsoCode(simCountry)?.countryIsoCode?.lowercase()
        // True only when the SIM country is in the supported list and its ISO code is "id" or
        // "in".
        showIndonesiaHint.value = simCountryIso != null &&
                (simCountryIso == "id" || simCountryIso == "in")

        countriesData.value = filterCountries(countries)

        // A country saved from a previous session takes precedence over the SIM country, unless it is blank
        val savedCountryIso = onboardingRepository.getString2("", KEY_PIN_LOGIN_SELECTED_COUNTRY)
        val countryISO =     if (!savedCountryIso.isBlank()) {
            savedCountryIso
        } else {
            simCountry
        }

        // A country resolved from the saved or SIM code keeps the hint value computed above.
        if (selectCountryByISOCode(countryISO)) return

        // Fall back to the country of the device locale, then to Indonesia
        if (!selectCountryByISOCode(Locale.getDefault().country)) {
            selectCountryByISOCode("id")
        }

        // The hint is cleared whenever the saved or SIM country did not resolve.
        showIndonesiaHint.value = false
    }
}
