package se.elvivel.android.ui.onboarding

import org.joda.time.DateTime

internal suspend fun OnboardingViewModel.onPinLockDown(lockdownUntil: Long) {
    // Each tick rechecks the time left, and the loop only ends once lockdownUntil has passed.
    for (time in lockdownTicker!!) {
        val currentTime = DateTime.now().millis
        val msLeft = lockdownUntil - currentTime
        // For example, 60000 ms left gives 100 - 20 = 80 percent.
        if (msLeft > 0) {
            // Share of the five-minute lockdown that has already passed, in percent
            autoLoginCompletedData.j(100 - (msLeft * 100 / 300000L))
            showRetryData.j(true)
        } else {
            // Both stored times are reset to 0 before moving to step 2.
            onboardingRepository.keyValueStorage.storeLong(0, "pin_lockdown_until")
            onboardingRepository.keyValueStorage.storeLong(0, "pin_wait_pin_time_start_time")
            showRetryData.j(false)
            setPinLoginStep(2)
            break
        }
    }
    lockdownTicker?.cancel()
}
