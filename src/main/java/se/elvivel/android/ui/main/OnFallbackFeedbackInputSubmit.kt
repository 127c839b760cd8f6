/*
 * Forwards the text a user submits to the fallback feedback view model, together with the feedback
 * type fixed when this callback was built.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.ui.chatview.FallbackFeedbackType

class OnFallbackFeedbackInputSubmit(val activity: MainActivity, val type: FallbackFeedbackType) : (String) -> Unit {
    override fun invoke(input: String) {
        activity.fallbackFeedbackViewModel.onFallbackFeedbackInputSubmit(type, input)
    }
}
