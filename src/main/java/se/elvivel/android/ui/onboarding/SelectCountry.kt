package se.elvivel.android.ui.onboarding

import se.elvivel.android.ui.login.countrypicker.OnCountrySelectedIntent
import se.elvivel.android.ui.login.countrypicker.SelectableCountry

/**
 * Selects the country of [selectable] and then acts on [request].
 */
suspend fun OnboardingViewModel.selectCountry(selectable: SelectableCountry, request: OnCountrySelectedIntent) {
    val country = selectable.country
    updateContinueButton(country)
    setSelectedCountry(country)
    // Configuration is synced for the new country before the request is acted on.
    syncAppConfigurationByCountry(country)

    // isSignup wins over isLocked; with neither set, only the country is stored.
    when {
        request.isSignup -> {
            onAlternativeLoginClicked()
        }
        request.isLocked -> {
            verifyAndRequestPinCode(request.rawPhoneNumberInput)
        }
    }
}
