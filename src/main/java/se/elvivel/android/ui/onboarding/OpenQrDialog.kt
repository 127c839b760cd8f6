package se.elvivel.android.ui.onboarding

suspend fun OnboardingViewModel.openQrDialog() {
    // Only delegates to getUserIdOnST3Country; no other state is set here.
    getUserIdOnST3Country()
}
