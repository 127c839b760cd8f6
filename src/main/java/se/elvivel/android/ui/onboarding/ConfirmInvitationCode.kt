package se.elvivel.android.ui.onboarding

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.util.formatDisplay
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Throws if phoneNumber or selectedCountry is null. The access code is trimmed before sending.
 */
suspend fun OnboardingViewModel.confirmInvitationCode(betaAccessCode: String, confirmed: Boolean) {
    val result = onboardingRepository.authApi.verifyInvitationCode(phoneNumber!!.formatDisplay(selectedCountry!!), onboardingRepository.deviceIdProvider.get(), betaAccessCode.trim())
    when (result) {
        is ResultApi.Success -> {
            when {
                result.data.isSent -> {
                    setPinLoginStep(2)
                }
                result.data.isInvalidBetaAccessCode -> {
                    // An invalid beta code shows an error only when not already confirmed.
                    if (!confirmed) {
                        phoneErrorMessage.value = Event(R.string.pin_field_beta_invalid)
                    }
                }
                else -> {
                    // Any other successful response counts as a wrong invitation code.
                    phoneErrorMessage.value = Event(R.string.pin_wrong_invitation_code)
                }
            }
        }
        is ResultApi.Failure -> {
            phoneErrorMessage.value = Event(R.string.pin_request_failed)
        }
        is ResultApi.NetworkError -> {
            phoneErrorMessage.value = Event(R.string.pin_request_failed)
        }
    }

    // The requesting flag is cleared after every outcome.
    isPinRequesting.value = false
}
