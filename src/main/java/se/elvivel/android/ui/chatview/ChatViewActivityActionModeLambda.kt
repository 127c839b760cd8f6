package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postUnitEvent

/**
 * Requests a scroll, re-signals that messages are loaded and hides the reaction popup.
 */
class ChatViewActivityActionModeLambda(private val activity: ChatViewActivity) : () -> Unit {
    override fun invoke() {
        with(ChatViewActivity) {
            activity.viewModel.scrollEvent.postUnitEvent()
            activity.viewModel.messagesLoadedEvent.value = Event(Unit)
            activity.viewModel.reactionPopupVisible.value = false
        }
    }
}
