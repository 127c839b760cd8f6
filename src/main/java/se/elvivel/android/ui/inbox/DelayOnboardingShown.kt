/*
 * Waits 10 ms, sets isOnboardingShown, then suspends two more seconds.
 */
package se.elvivel.android.ui.inbox

import kotlinx.coroutines.delay

private suspend fun InboxViewModel.delayOnboardingShown() {
    delay(10)
    isOnboardingShown = true
    delay(2000)
}
