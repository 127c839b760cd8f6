/*
 * Starts onboarding from the chat activity on each Unit event, always passing true.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.onboarding.OnboardingActivity

internal class OpenOnboardingObserver(private val activity: ChatViewActivity) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        OnboardingActivity.start(activity, true)
    }
    
}
