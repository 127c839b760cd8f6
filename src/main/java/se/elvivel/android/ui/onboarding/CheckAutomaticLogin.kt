package se.elvivel.android.ui.onboarding

import se.elvivel.librarynetwork.api.ResultApi

/**
 * Checks for transparent login, and if a user is found log in.
 */
suspend fun OnboardingViewModel.checkAutomaticLogin() {
    // Check if we have a possibly automatic login
    val result = onboardingRepository.fetchTransparentAuth()

    // Logs in only on a successful result that carries a token; otherwise the user stays where
    // they are.
    if (result is ResultApi.Success && result.data.hasToken()) {
        setCurrentUserToken(
            when {
                result.data.hasToken() -> result.data.token
                else -> ""
            },
        )
        // Step 4 is set before the basic data download starts.
        setPinLoginStep(4)
        downloadUserBasicData()
    }
}
