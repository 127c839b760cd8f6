/*
 * Shows a ProminentDisclosureDialog on every emission and never reads the payload. The two button
 * callbacks do not act on their own but post events into the inbox view model: the positive button
 * posts a parsed Uri on errorEvent, and the negative button posts a Unit event on storyAddEvent.
 */
package se.elvivel.android.ui.main

import android.net.Uri
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.ui.chatcreation.ProminentDisclosureDialog

internal class MainActivitySubscribeLiveData10(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        ProminentDisclosureDialog(
                context = activity,
                onPositive = {
                    activity.inboxViewModel.errorEvent.postEvent(
                            Uri.parse("https://messenger.example/privacy.html")
                    )
                },
                onNegative = { activity.inboxViewModel.storyAddEvent.postUnitEvent() },
                null
        ).show()
    }
}
