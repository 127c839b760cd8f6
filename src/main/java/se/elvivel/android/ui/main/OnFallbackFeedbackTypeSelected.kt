/*
 * Handles a choice in the fallback feedback dialog by its ordinal. Ordinals 0 to 2 each log their
 * own stats event and post the type to feedbackTypeSelected. Ordinal 3 logs a not-now event and
 * stores the postpone time instead.
 */
package se.elvivel.android.ui.main

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.ui.chatview.FallbackFeedbackType

class OnFallbackFeedbackTypeSelected(val activity: MainActivity) : (FallbackFeedbackType) -> Unit {
    override fun invoke(fallbackFeedbackType: FallbackFeedbackType) {
        val viewModel = activity.fallbackFeedbackViewModel
        val ordinal = fallbackFeedbackType.ordinal
        val feedbackTypeSelected = viewModel.feedbackTypeSelected
        val stats = viewModel.statsModule
        // Any ordinal above 3 falls through with no log and no event.
        when (ordinal) {
            0 -> {
                stats.logEvent("sms_fallback_good", null)
                feedbackTypeSelected.postEvent(fallbackFeedbackType)
            }
            1 -> {
                stats.logEvent("sms_fallback_confusing", null)
                feedbackTypeSelected.postEvent(fallbackFeedbackType)
            }
            2 -> {
                stats.logEvent("sms_fallback_frustrating", null)
                feedbackTypeSelected.postEvent(fallbackFeedbackType)
            }
            3 -> {
                // Not now posts nothing to feedbackTypeSelected, so observers of that event are
                // not triggered for this choice.
                stats.logEvent("sms_fallback_not_now", null)
                // Remember when the user postponed the feedback, in seconds
                val now = System.currentTimeMillis() / 1000L
                val preferences = viewModel.appSP
                // putLong takes the value first and the key second.
                preferences.putLong(now, "SP_FALLBACK_FEEDBACK_TIME")
                // show_sms_fallback is stored as 0 alongside the timestamp.
                preferences.putLong(0L, "show_sms_fallback")
            }
        }
    }
}
