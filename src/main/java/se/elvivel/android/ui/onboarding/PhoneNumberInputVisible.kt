package se.elvivel.android.ui.onboarding

/**
 * Called when the phone number input is shown; restores the last valid phone number.
 */
suspend fun OnboardingViewModel.onPhoneNumberInputVisible() {
    setCountrySelector()

    // Restores only when a non-blank valid number was stored.
    if (!onboardingRepository.appSP.getString("pin_login_valid_phonenumber", "").isBlank()) {
        verifyingPhone.value = onboardingRepository.getValidPhoneNumber()
    }
}
