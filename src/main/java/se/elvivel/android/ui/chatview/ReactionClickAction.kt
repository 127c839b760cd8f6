package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.domain.message.Message

class ReactionClickAction(
    private val viewModel: ChatViewModel,
    private val reactionType: String,
    private val message: Message,
) {
    suspend fun run() {
        viewModel.reactionsRepository.changeReaction(reactionType, message)
        // Scrolling and ending the action mode happen only after changeReaction returns without
        // throwing.
        viewModel.scrollEvent.postUnitEvent()
        viewModel.actionModeActive.value = false
    }
}
