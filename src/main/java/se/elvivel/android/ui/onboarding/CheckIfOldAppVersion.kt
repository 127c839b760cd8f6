package se.elvivel.android.ui.onboarding

import se.mitarix.utils.livedata.Event

/**
 * Checks if the app version is outdated.
 */
suspend fun OnboardingViewModel.checkIfOldAppVersion() {
    val appIsOutdated = updateOldAppManager.lockOldAppVersion()

    // The event fires only for an outdated app; otherwise nothing is emitted.
    if (appIsOutdated) {
        pinCodeAllowed.value = Event(Unit)
    }
}
