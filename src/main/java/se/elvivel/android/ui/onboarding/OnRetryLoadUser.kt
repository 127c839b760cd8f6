package se.elvivel.android.ui.onboarding

internal suspend fun OnboardingViewModel.onRetryLoadUser() {
    // A retry reruns the same user lookup with no other state reset.
    getUserIdOnST3Country()
}
