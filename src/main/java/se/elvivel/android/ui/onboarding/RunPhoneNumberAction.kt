package se.elvivel.android.ui.onboarding

import android.view.inputmethod.EditorInfo
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.ui.login.countrypicker.OnCountrySelectedIntent

/**
 * Runs an action relating to loading or sending a phone number.
 */
suspend fun OnboardingViewModel.runPhoneNumberAction(action: Int, phoneNumber: String) {
    // Only the keyboard Done action is handled.
    if (action == EditorInfo.IME_ACTION_DONE) {
        when {
            // While config syncs, the number is saved for later instead of being sent.
            isSyncingAppConfig -> {
                isCheckingUserId.value = true
                savedPhoneNumber = phoneNumber
            }
            selectedCountry != null -> {
                verifyAndRequestPinCode(phoneNumber)
            }
            else -> {
                // The picker opens locked with the raw number, so selectCountry requests the pin.
                countryPickerRequest.postEvent(OnCountrySelectedIntent(isLocked = true, rawPhoneNumberInput = phoneNumber))
            }
        }
    }
}
