package se.elvivel.android.ui.onboarding

import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber

internal suspend fun OnboardingViewModel.onStart(initialStep: Int) {
    // If the stored country or phone number is missing, step 1 is used whatever initialStep was.
    var stepIndex = initialStep

    val countryISO = onboardingRepository.keyValueStorage.loadString("pin_login_selected_country", "")
    val country = appConfigSyncRepository.getCountryFromISOcode(countryISO)
    if (country != null) {
        setSelectedCountry(country)
    } else {
        stepIndex = 1
    }
    val phoneNumberString = onboardingRepository.keyValueStorage.loadString("pin_login_valid_phonenumber", "")
    if (phoneNumberString.isNotNullOrBlank()) {
        phoneNumber = PhoneNumber.create(phoneNumberString)
    } else {
        stepIndex = 1
    }
    setPinLoginStep(stepIndex)
    // Step 3 resumes the lockdown from the stored end time, or 0 if none is stored. Step 4
    // downloads user data unless a request is pending.
    when (stepIndex) {
        3 -> startPinLockdown(onboardingRepository.keyValueStorage.loadLong(0L, "pin_lockdown_until"))
        4 -> if (!hasPendingRequest) downloadUserBasicData()
    }
}
