package se.elvivel.android.ui.onboarding

internal suspend fun OnboardingViewModel.resendSMS() {
    // With no phone number set, an empty string is passed.
    requestPinCode(phoneNumber?.cleanPhoneNumber ?: "")
}
