package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postUnitEvent

/**
 * Requests a scroll, has every message row rebound and ends the action mode.
 */
class ChatViewActivityActionModeLambda(private val activity: ChatViewActivity) : () -> Unit {
    override fun invoke() {
        with(ChatViewActivity) {
            activity.chatViewModel.scrollEvent.postUnitEvent()
            activity.chatViewModel.messagesChangedEvent.value = Event(Unit)
            activity.chatViewModel.actionModeActive.value = false
        }
    }
}
